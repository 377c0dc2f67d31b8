package at.grid.action;

/**
 * Action Object
 *
 *
 */
public class GridAction {
    /** Test action. Using this action, no correct handling by objects is necessary. */
    public final static GridAction TEST_ACTION = new GridAction(0, "");

    /** Internal action code */
    private int action = 0;

    /** Type of grid element */
    private String elementtype;

    /** unique element id within grid element type (link, host, ...) */
    private long id;

    /**
     * Identifier of source object, that is handling this action
     * this may be used to store a small string that identifies
     * the object, that is handling this action
     */
    private String source;

    /** counter for unique ID's, that can be set on requests (updates) */
    private static long idcounter = 0;

    /**
     * object reference. This reference can be used to pass objects with actions
     */
    private Object reference = null;

    /**
     * Create new grid action
     *
     * @param actionCode notifying code
     */
    public GridAction(final int actionCode) {
        // Delegates with an empty element type, so dealsWith gets a non-null type to compare
        // unless setElementtype later sets null.
        this(actionCode, "");
    }

    /**
     * Create new grid action
     *
     * @param actionCode   notifying code
     * @param elementType  type of element this action deals with
     */
    public GridAction(final int actionCode, final String elementType) {
        action = actionCode;
        elementtype = elementType;
        // -1 means no element id has been set; getId returns it until setId is called.
        id = -1;
        // The source stays null until from() is called, and toString leaves out the " <- source"
        // part while it is null.
        source = null;        
    }

    
    /**
     * Set exact element id this action deals with 
     * @param id unique identification within grid element type
     * @return this action
     */
    public GridAction setId(long id) {
        // Setters return this so calls can be chained, e.g. new GridAction(3,
        // "link").setId(7).from(this, "update").
        this.id = id;
        return this;
    }

    /**
     * Set element type this action deals with (link, host, ...)
     * @param elementType string for element type 
     * @return this action
     */
    public GridAction setElementtype(String elementType) {
        this.elementtype = elementType;
        return this;
    }
        
    /**
     * Set object reference
     * @param ref object reference
     * @return this action
     */
    public GridAction setReference(Object ref) {
        this.reference = ref;
        return this;
    }

    /**
     * Set information about source, where this action has been created
     *
     * @param origin source information of this element, usually ''this''
     * @param info additional information about handling action
     * @return this action
     */
    public GridAction from(Object origin, String info) {
        // Keeps only the simple class name of origin, not the object, and origin must not be null.
        // An origin of class HostView with info "refresh" gives "HostView: refresh".
        this.source = origin.getClass().getSimpleName() + ": " + info;
        return this;
    }



    /**
     * Get unique identification for request id's only
     * @return  id
     */
    public long getId() {
        return id;
    }
    
    /**
     * Test, if action contains the same action code as another action object.  
     * @param other Action to check
     * @return <b>true</b>, if <i>other</i> contains the same action code, otherwise <b>false</b>
     */
    public boolean is(GridAction other) {
        // Compares only the action code. Element type, id, source and reference are ignored, so
        // any action with code 0 matches TEST_ACTION.
        return this.action == other.action;
    }
    
    /** 
     * Test, if this action deals with a given element type
     * @param elementType element type to test (links, hosts, ...)
     * @return <b>true</b>, if action deals with the given element type, otherwise <b>false</b>
     */
    public boolean dealsWith(String elementType ) {
        // This is an exact, case-sensitive match, and the stored element type must not be null
        // here.
        return this.elementtype.equals(elementType);
    }


    public String getElementtype() {
        return elementtype;
    }
    
    /**
     * Get object reference from this action
     * @return object reference or <b>null</b>, if nothing has been referenced
     */
    public Object getReference() {
        return this.reference;
    }

    /**
     * Get internal representation of this GridAction object<br/>
     * This contains the set element type, element id, action code 
     * and identification to source object.
     *
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // An action with code 3, type "link" and id 7 gives "GRID Action [link,7] 3".
        StringBuilder sb = new StringBuilder();
        sb.append("GRID Action [")
                .append(getElementtype()).append(",").append(getId()).append("] ")
                .append(action);
        if (source != null) sb.append(" <- ").append(source);
        return sb.toString();
    }

}
