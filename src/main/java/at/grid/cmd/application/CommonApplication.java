package at.grid.cmd.application;

import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSource;
import at.grid.cmd.target.CommandTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 *
 *
 */

public class CommonApplication {

    /** current directory */
    private File currentDir;

    /**
     * Path for macro files if file is not existing.
     */
    private File macroPath;

    /**
     * Reference for command distributor
     */
    public CommandDistributor distributor;


    /**
     * Current version text
     */
    public String version;


    /**
     *
     * <b>(L3)</b>
     *
     * Constructor, setting command distributor
     *
     * @param distributor command distributor used by ...
     *
     */
    public CommonApplication(CommandDistributor distributor) {
        this.distributor = distributor;
        // Resolves to the working directory of the process at construction time.
        this.currentDir = new File("").getAbsoluteFile();
        // The macro path starts as the same directory until setMacroPath changes it.
        macroPath = new File(currentDir.getAbsolutePath());
    }

    
    /**
     * Change current directory
     *
     * @param dir new directory, empty string currentDir
     * @exception FileNotFoundException No such directory
     */
    public void setCurrentDir(String dir) throws FileNotFoundException {
        String newDirString;

        // Only a bare ".." is handled here. Paths like "../x" fall to the relative branch and are
        // joined onto the current directory.
        if (dir.equals("..")) {
            newDirString = currentDir.getParent();
        } else
        if ((dir.indexOf(":") >= 0) || dir.startsWith(File.separator)) {
            newDirString = dir;

        } else {
            newDirString = currentDir.getAbsolutePath() + File.separator + dir;
        }
        File newDir = new File(newDirString);
        // currentDir changes only when the resolved path is an existing directory. Otherwise it
        // keeps its old value.
        if (newDir.isDirectory()) {
            currentDir = newDir;
        } else {
            throw new FileNotFoundException("'" + dir + "' is not a valid directory");
        }
    }


    
    /** Get current directory
     *
     * @return current directory
     */
    public File getCurrentDir() {
        return currentDir;
    }


    
    /** set the search path for macro files, if file is not in current directory
     *
     * @param dir new macro path
     */
    public void setMacroPath(String dir) {
        this.macroPath = new File(dir);
    }


    
    /** Get contents of current directory
     *
     * @return array of file names and directories
     */
    public String[] getDirectoryContent() {
        String[] list = currentDir.list();
        for (int ii = 0; ii < list.length; ii ++) {
            // Both prefixes are six characters wide, so the names line up.
            if (new File (currentDir, list[ii]).isDirectory()) {
                list[ii] = "[dir] "+list[ii];
            } else {
                list[ii] = "      "+list[ii];
            }
        }
        // The sort runs on the prefixed names. A space sorts before '[', so plain files come
        // first, then directories, each group in alphabetical order.
        Arrays.sort(list);
        return list;
    }



    /**
     *
     * <b>(L3)</b>
     *
     * Get command list from specific target
     * @param target target object to get command list from
     * @return list of commands this target supports
     */
    public String getCommandList(CommandTarget target) {
        int l = 0;
        StringBuffer s = new StringBuffer();
        String commandList[] = target.getCommandList();
        // Sorts the array returned by the target in place.
        Arrays.sort(commandList);
        s.append ("    ");
        for (int ii =0; ii < commandList.length; ii ++) {
            // Starts a new indented line once the running width would pass 60. Each entry counts
            // its length plus its two separating spaces, so at l=58 a 5-letter name wraps (63 >
            // 60).
            if (l+commandList[ii].length() > 60) {
                s.append ("\n    ");
                l = 0;
            }
            s.append (commandList[ii].toUpperCase() + "  ");
            l += (commandList[ii].length() + 2);
        }
        return s.toString();
    }

    
    /**
     *
     * <b>(L3)</b>
     *
     * Execute a macro command file
     * @param filename name of macro file
     * @param echo echo status: <b>true</b> = echo on, otherwise <b>false</b>
     *
     * @exception FileNotFoundException Macro file not found
     * @exception IOException Macro file is defect / I/O Exception occurred.
     *
     */
    public void runMacro(String filename, boolean echo, CommandSource source) throws FileNotFoundException, IOException {
        int lineNo = 0;
        String currentLine;
        Command com;
        File macroFile = new File(filename);
        // a relative name is looked for in the current directory first
        if (!macroFile.isAbsolute())
            macroFile = new File(getCurrentDir(), filename);

        // look into standard macro path, if filename is not already an existing file
        if  (!macroFile.exists()) {
            String macroFileName = macroFile.getName();
            File macroFileParent = macroFile.getParentFile();
            if (macroFileName.indexOf (".") < 0)
                macroFileName += ".mac";
            macroFile = new File (macroFileParent, macroFileName);
            if (!macroFile.exists()) {
                macroFile = new File (macroPath, macroFileName);
            }
        }

        // is it a valid file ? if not, throw exception
        if (!macroFile.isFile()) {
            throw new FileNotFoundException ("Macro file '" + filename + "' not found");
        }

        // execute file
        BufferedReader fr = new BufferedReader(new FileReader(macroFile));
        // The caller's echo setting is saved here and restored when the macro ends, also on an
        // error.
        boolean echoSetting = distributor.getMessageHandler().isEchoOn();
        distributor.getMessageHandler().setEchoOn(echo);
        try {
            while ((currentLine=fr.readLine()) != null) {
                String line = currentLine.trim();
                // Counts every line, including comments and blank lines, so the number matches the
                // line in the file.
                lineNo ++;
                // skip comments and empty lines
                if (line.startsWith("#") || line.equals(""))
                    continue;

                com = new Command(source,line);
                com.setExclusive(true);
                source.display(line);
                distributor.distribute(com);
                // A failed command stops the macro. The catch below replaces this message with one
                // giving only the line number.
                if (distributor.hadError()) {
                    throw new IOException(distributor.getErrorMessage());
                }
            }
        } catch (IOException except) {
            throw new IOException ("I/O exception in macro file, line " + lineNo);
        } finally {
            fr.close();
            distributor.getMessageHandler().setEchoOn(echoSetting);
        }
    }
    
    
    /**
     * Execute a macro script commands in a String object
     * @param macro macro script to execute as string
     * @param echo echo status: <b>true</b> = echo on, otherwise <b>false</b>
     *
     */
    public void runMacroString(String macro, boolean echo, CommandSource source)  {
        int lineNo = 0;
        Command com;
        // Splits on "\n" only; a trailing "\r" from CRLF text is removed by trim.
        String[] lines = macro.split("\\n");

        // execute file
        boolean echoSetting = distributor.getMessageHandler().isEchoOn();
        distributor.getMessageHandler().setEchoOn(echo);
        for (String currentLine : lines) {
            String line = currentLine.trim();
            lineNo ++;
            // skip comments and empty lines
            if (line.startsWith("#") || line.equals(""))
                continue;

            com = new Command(source,line);
            com.setExclusive(true);
            source.display(line);
            distributor.distribute(com);
            // Unlike runMacro, an error is only reported, and execution goes on with the next
            // line.
            if (distributor.hadError())
                source.display("Error in line " + lineNo);
        }
        distributor.getMessageHandler().setEchoOn(echoSetting);
    }

                                                                
    /**
     *
     * <b>(L2)</b>
     *
     * Set version text for this application
     * @param ver version string
     */
    public void setVersion(String ver) {
        this.version = new String(ver);
    }



    /**
     *
     * <b>(L2)</b>
     *
     * Get common version text for gui and ui application
     *
     * @return version text
     */
    public String getVersion() {
        return version;
    }
}
