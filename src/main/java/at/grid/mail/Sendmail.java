package at.grid.mail;

import at.grid.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * All in one class for simple e-mail handling
 * Main Function can send out e-mails direct or in a list.
 * From-address, Subject and Mail text (body) will remain the same.
 *
 * Properties (##PROPERTY## in text, taken from the columns of the address list):
 *  GREETING
 *  PROPERTY
 *  LASTNAME
 *  FIRSTNAME
 *  EMAIL
 */
public class Sendmail {
    public static final String version = "2.0, 10.11.2021";


    /**
     * One map per address-list row, keyed by the header column names. Filled by readAdresses and
     * kept across calls.
     */
    private ArrayList<HashMap<String, String>> records;
    /**
     * Mail body template. readMessage appends to it and setMessage replaces it.
     */
    private StringBuffer message;
    private String smtp;
    private String smtpport;
    private String smtpuser;
    private String smtppwd;
    private String subject;
    private String mailfrom;
    private File attachmentFile = null;
    /**
     * Seconds to wait between two sends in sendList.
     */
    private int pause = 5;

    /**
     * Creates a mailer for the given SMTP server, port, sender and subject.
     * Credentials are added with setSmtp(server,user,password)
     *
     * @param smtp
     * @param smtpport
     * @param mailfrom
     * @param subject
     */
    public Sendmail(String smtp, String smtpport, String mailfrom, String subject) throws Exception {
        records = new ArrayList<>();
        message = new StringBuffer();
        this.smtp = smtp;
        this.smtpport = smtpport;
        // Credentials stay null until setSmtp is called. sendMail logs in only when smtpuser is
        // non-null.
        this.smtppwd = null;
        this.smtpuser = null;
        this.mailfrom = mailfrom;
        this.subject = subject;
    }

    /**
     * Read a File to set name and e-mail universe
     *
     * @param fn
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void readAdresses(String fn) throws FileNotFoundException, IOException {
        File f = new File(fn);
        if (!f.exists()) {
            throw new FileNotFoundException("File '" + f.getAbsolutePath() + "' does not exists");
        }
        // UTF-8 as the message, since the values go into it
        BufferedReader fr = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8));

        int countlines = 0;
        int counter = 0;

        String ln = fr.readLine();
        // The first line is the header. Its tab-separated names become the map keys and the
        // ##NAME## placeholders. GREETING and EMAIL must both be present, or no row is read.
        List<String> keys = Arrays.asList(ln.split("\t"));

        ArrayList<String> emails = new ArrayList<>();
        if (!keys.contains("GREETING")) {
            throw new IOException("No 'GREETING' found in list");
        }
        if (!keys.contains("EMAIL")) {
            throw new IOException("No 'EMAIL' found in list");
        }

        // countlines counts every line after the header, while counter counts only the rows kept.
        while ((ln = fr.readLine()) != null) {
            countlines++;
            String rec[] = ln.split("\t");
            if (rec.length < 1) {
                continue;
            }
            HashMap<String, String> items = new HashMap<>();
            // Rows shorter than the header are padded with "", and fields past the last header
            // column are dropped. For example, with header GREETING, EMAIL, LASTNAME, a row with
            // two fields gets LASTNAME "".
            for (int ii = 0; ii < keys.size(); ii++) {
                if (rec.length > ii) {
                    items.put(keys.get(ii), rec[ii]);
                } else {
                    items.put(keys.get(ii), "");
                }
            }
            String email = items.get("EMAIL");
            // Rows with an empty EMAIL are skipped, which includes blank lines. Repeats of an
            // address already kept are skipped too. The first occurrence wins, and the comparison
            // is case-sensitive.
            if (email == null || "".equals(email) || emails.contains(email)) {
                continue;
            }

            // Records are appended, so reading a second list adds to the first.
            records.add(items);
            emails.add(email);
            counter++;
        }
        fr.close();
        System.out.println("address list read with " + countlines + " lines, " + counter + " addresses found");
    }

    /**
     * Read a message
     *
     * @param fn
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void readMessage(String fn) throws FileNotFoundException, IOException {
        File f = new File(fn);
        if (!f.exists()) {
            throw new FileNotFoundException("File '" + f.getAbsolutePath() + "' does not exists");
        }
        // UTF-8, the charset the mail declares
        BufferedReader fr = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8));

        String ln;
        while ((ln = fr.readLine()) != null) {
            // Every line gets "\n", including the last one, whatever line ending the file used.
            message.append(ln + "\n");
        }
        fr.close();
    }

    /**
     * Set a message
     *
     * @param msg
     */
    public void setMessage(String msg) {
        // Replaces anything read with readMessage.
        this.message = new StringBuffer(msg);
    }

    /**
     * generate a message with replacements, properties can be replaced with ## ... ## (key in upper case)
     *
     * @param replacements
     * @return
     */
    public String getMessage(HashMap<String, String> replacements) {
        String msg = message.toString();
        // Each key is upper-cased to build its placeholder, so key "Greeting" fills ##GREETING##.
        // Placeholders without a matching key stay as written. The values are taken literally.
        for (String k : replacements.keySet()) {
            msg = msg.replace("##" + k.toUpperCase() + "##", replacements.get(k));
        }
        return msg;
    }

    /**
     * Get Message without substitution
     *
     * @return
     */
    public String getMessage() {
        return message.toString();
    }

    /**
     * Loads an attachment to the mail
     * @param fn
     * @param name
     * @throws FileNotFoundException 
     */

    public void loadAttachment(String fn, String name) throws FileNotFoundException {
        attachmentFile = new File(fn);
        if (!attachmentFile.exists()) {
            String msg = "File '" + attachmentFile.getAbsolutePath() + "' does not exists";
            // A missing file also clears any attachment loaded before, so hasAttachment returns
            // false afterwards.
            attachmentFile = null;
            throw new FileNotFoundException(msg);
        }
    }

    /**
     * Tells if an attachment has been provided
     * @return 
     */
    public boolean hasAttachment() {
        return (attachmentFile != null);
    }

    /**
     * Send the given Mail to an address list
     * Will pause between the mails (default 5 seconds)
     * checkonly if true, builds the e-mails but does not send them ("dry run").
     *
     * @param list
     * @param checkonly
     * @throws Exception
     */
    public void sendList(String list, boolean checkonly) throws Exception {
        // Addresses are added to any records already held, and all of them are sent.
        readAdresses(list);

        int counter = records.size();
        System.out.println("Sending mails...");

        for (int ii = 0; ii < counter; ii++) {
            HashMap<String, String> item = records.get(ii);
            String email = item.get("EMAIL");
            if (email == null || "".equals(email)) {
                System.out.println("e-mail in line " + ii + " NOT sent ... no e-mail address ");
                continue;
            }

            sendMail(email, item, checkonly);
            if (!checkonly) {
                try {
                    // There is no pause after the last address and none in a dry run. With pause 5
                    // the wait is 5000 ms.
                    if (ii < (counter - 1)) {
                        Thread.sleep(pause * 1000);
                    }
                } catch (InterruptedException ex) {
                    // An interrupt is logged and sending continues.
                    Logger.getLogger(Sendmail.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Builds the mail for one address, with the placeholders filled from item, and sends it unless
     * checkonly. Each mail connects and closes on its own, logging in with user and password where
     * they are set. A failed send is only printed.
     */
    private void sendMail(String email, HashMap<String, String> item, boolean checkonly) throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", smtp);

        if (smtpport != null) {
            props.setProperty("mail.smtp.port", smtpport);
        }

        // Session.getDefaultInstance returns the session made by the first call in the JVM.
        // The properties built here are the same on every pass.
        Session mailSession = Session.getDefaultInstance(props, null);
        Transport transport = mailSession.getTransport();

        MimeMessage message = new MimeMessage(mailSession);
        message.setSubject(subject);
        // The message is built even in a dry run, so a malformed from or to address throws
        // here and ends the whole list.
        message.setFrom(new InternetAddress(mailfrom));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));

        // The HTML body is the first part, and the attachment, if any, follows it.
        MimeMultipart multipart = new MimeMultipart("related");

        BodyPart messageBodyPart = new MimeBodyPart();
        String htmlText = getMessage(item);
        messageBodyPart.setContent(htmlText, "text/html; charset=utf-8");
        multipart.addBodyPart(messageBodyPart);

        message.setContent(multipart);

        if (hasAttachment()) {
            MimeBodyPart mbp = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(attachmentFile);
            mbp.setDataHandler(new DataHandler(fds));
            mbp.setFileName(fds.getName());
            multipart.addBodyPart(mbp);
        }

        if (!checkonly) {
            try {
                if (smtpuser != null) {
                    transport.connect(smtp, smtpuser, smtppwd);
                } else {
                    transport.connect();
                }
                transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
                transport.close();
                System.out.println("... sent to " + email);
            } catch (Exception e) {
                System.out.println("ERROR: " + email + " ... " + e.getMessage());
            }
        }
    }

    /**
     * Send the given Mail to a single address
     *
     * @param mailto
     * @param verify
     */
    public void sendSingle(String mailto, boolean verify) throws Exception {
        HashMap<String, String> item = new HashMap<>();
        item.put("EMAIL", mailto);
        sendMail(mailto, item, verify);
    }

    /**
     * show commandline options
     *
     * Usage: Sendmail msg=filename from=emailfrom subj=subject smtp=server [smtpport=port] [user=username [pwd=password]] [to=email] [list=filename] [attach=filename] [pause=sec] [verify -->no send, but check]
     */

    public static void showUsage() {
        System.out.println("Usage: Sendmail MSG=filename FROM=emailfrom SUBJ=subject SMTP=server [USER=username [PWD=password]] [TO=email] [LIST=filename] [ATTACH=filename]");
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Sendmail " + version);

        String msg = null;
        String from = null;
        String subj = null;
        String smtp = null;
        String smtpport = null;
        String smtpuser = null;
        String smtppassword = null;
        String to = null;
        String list = null;
        String attach = null;
        int pause = 5;
        boolean checkonly = false;

        for (String a : args) {

            // Only the text between the first and second "=" is kept, so "subj=a=b" yields subject
            // "a". An argument like "subj=" splits to one element and is ignored like any unknown
            // single word.
            String s[] = a.split("=");
            if (s.length == 1){
                if ( ("/?".equals(a)) || ("-h".equals(a)) || ("--help".equals(a))){
                    showUsage();
                    System.exit(0);
                }
                else if ("verify".equalsIgnoreCase(s[0])) {
                    checkonly = true;
                }
            } 
            else if ("msg".equalsIgnoreCase(s[0])) {
                msg = s[1];
            } else if ("from".equalsIgnoreCase(s[0])) {
                from = s[1];
            } else if ("subj".equalsIgnoreCase(s[0])) {
                subj = s[1];
            } else if ("smtp".equalsIgnoreCase(s[0])) {
                smtp = s[1];
            } else if ("smtpport".equalsIgnoreCase(s[0])) {
                smtpport = s[1];
            } else if ("user".equalsIgnoreCase(s[0])) {
                smtpuser = s[1];
            } else if ("pwd".equalsIgnoreCase(s[0])) {
                smtppassword = s[1];
            } else if ("to".equalsIgnoreCase(s[0])) {
                to = s[1];
            } else if ("list".equalsIgnoreCase(s[0])) {
                list = s[1];
            } else if ("attach".equalsIgnoreCase(s[0])) {
                attach = s[1];
            } else if ("pause".equalsIgnoreCase(s[0])) {
                pause = Util.parseInt(s[1], 5);
            } else {
                System.out.println("Unknown flag '" + s[0] + "'");
                System.exit(1);
            }
        }

        try {
            if (msg == null) {
                throw new Exception("Missing message file name");
            }
            if (from == null) {
                throw new Exception("Missing from-address");
            }
            if (subj == null) {
                throw new Exception("Missing subject");
            }
            if (smtp == null) {
                throw new Exception("Missing SMTP server");
            }
            if (to == null && list == null) {
                throw new Exception("Missing address or address list");
            }

            Sendmail sm = new Sendmail(smtp, smtpport, from, subj);
            // A password is passed only together with a user, so pwd= without user= has no effect.
            if (smtpuser != null) {
                sm.setSmtp(smtp, smtpuser, smtppassword);
            }
            sm.pause = pause;
            sm.readMessage(msg);
            if (attach != null) {
                sm.loadAttachment(attach, attach);
            }

            // A to= address takes precedence over list= when both are given.
            if (to != null) {
                sm.sendSingle(to, checkonly);
            } else if (list != null) {
                sm.sendList(list, checkonly);
            } else {
                throw new Exception("Neither TO-address nor list provided");
            }
        } catch (Exception e) {
             System.out.println("An error has occured: " + e.getMessage());
             System.exit(1);
        }
    }

    private void setSmtp(String smtp, String smtpuser, String smtppassword) {
        this.smtp = smtp;
        this.smtppwd = smtppassword;
        this.smtpuser = smtpuser;
    }
}
