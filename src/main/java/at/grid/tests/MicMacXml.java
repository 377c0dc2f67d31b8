/*
 * Copies XML descriptor files from a source directory into a destination directory, scaling
 * selected two-number fields by a factor. process walks the source directory and parses each file
 * whose name starts with "PC" and ends with ".xml", or is exactly "MTDOrtho.xml". For a "PC" file
 * it scales "Sz" and "Offset"; for "MTDOrtho.xml" it scales "NombrePixels". It then pretty-prints
 * the file under the same name in dest. The doc field carries each parsed document from process
 * into reduce, so reduce only works after doc is built.
 */
package at.grid.tests;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MicMacXml {

	Document doc;
	double factor = 0.5;
	File source, dest;
	
	public MicMacXml(File source, File dest, double factor) {
		this.source = source;
		this.dest = dest;
		// The destination directory is created at construction, so process can write into it
		// directly.
		this.dest.mkdirs();
		this.factor = factor;
	}
	
	public void process() throws JDOMException, IOException {
		SAXBuilder b = new SAXBuilder();
		for(File f:source.listFiles()) {
			if(f.getName().startsWith("PC") && f.getName().endsWith(".xml")) {
				doc = b.build(f);
				reduce("Sz");
				reduce("Offset");
				XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
				FileWriter fw = new FileWriter(new File(dest, f.getName()));
				out.output(doc, fw);
				fw.close();
			} else if(f.getName().equals("MTDOrtho.xml")) {
				doc = b.build(f);
				reduce("NombrePixels");
				XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
				FileWriter fw = new FileWriter(new File(dest, f.getName()));
				out.output(doc, fw);
				fw.close();
			}			
		}
	}

	private void reduce(String tag) {
		String sz = doc.getRootElement().getChildText(tag);
		String[] szs = sz.split(" ");
		// The cast truncates toward zero. With factor 0.4, the text "1000 333" becomes "400 133".
		// Values after the second one are dropped, and fewer than two values throw.
		int sz1 = (int)(Integer.parseInt(szs[0])*factor);
		int sz2 = (int)(Integer.parseInt(szs[1])*factor);
		doc.getRootElement().getChild(tag).setText(sz1+" "+sz2);
	}
	
	public static void main(String[] args) throws JDOMException, IOException {
		MicMacXml mm = new MicMacXml(new File("C:/temp/class"), new File("C:/temp/class/out40"), 0.4);
		mm.process();
	}
}
