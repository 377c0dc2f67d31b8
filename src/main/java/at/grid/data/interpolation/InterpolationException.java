package at.grid.data.interpolation;

import at.grid.data.DataException;

/**
 * Exception if trying to perform interpolation-related tasks on illegal data.
 */
public class InterpolationException extends DataException {


   public InterpolationException() {
      super();
   }// InterpolationException
   
   /**
    * The text is passed unchanged to the DataException constructor.
    */
   public InterpolationException( String cause) {
      super( cause);
   }// InterpolationException
   
}// class InterpolationException
