package at.grid.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Converts a fixed TIFF file to BMP. ImageIO.read returns null when no reader handles the file,
 * and then getWidth throws. Drawing onto TYPE_INT_RGB drops any alpha channel.
 */
public class LineTester {
  public static void main(String[] args) throws IOException {
     //load the image file into a BufferedImage ...
     File inputFile = new File("c:/temp/bild.tif");
     //output bmp file
     File outputFile = new File("c:/temp/bild.bmp");
     //read in image data
     BufferedImage image = ImageIO.read(inputFile);
  
     //create a new BufferedImage to hold RGB data
     BufferedImage convertedImage =
       new BufferedImage(image.getWidth(), image.getHeight(),
                         BufferedImage.TYPE_INT_RGB);
  
     //draw the original image onto it, this does the conversion
     convertedImage.createGraphics().drawRenderedImage(image, null);
  
     //now we have the image in RGB format, we can write it out as a BMP
     ImageIO.write(convertedImage, "bmp", outputFile);
  }
}
