package at.grid.cmd.application;

import at.grid.cmd.UISystemException;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.SecondTargetlockException;
import at.grid.cmd.target.CommandTarget;
import at.grid.cmd.target.TargetLockedException;
import at.grid.cmd.target.UnknownTargetException;

import java.util.Arrays;
import java.util.Vector;

/**
 *
 *
 */

public class TargetApplication {

    /** reference for command distributor to command target selection and locking in distributor */
    private CommandDistributor distributor;

    /**
     * list of all registered targets
     */
    private Vector<CommandTarget> targetList;

    /**
     * Same as targetlist, but only target names, for faster search operations.
     */
    private Vector<String> targetNameList;


    /**
     * currently selected target
     */
    private int currentTarget;

    /**
     * locked target
     */
    private int targetLock;





    /**
     *
     * <b>(L3)</b>
     *
     * Constructor
     * @param distributor command distributor used in gui / ui
     */
    public TargetApplication(CommandDistributor distributor) {
        this.distributor = distributor;
        // Both vectors grow in steps of five. targetNameList must stay index-aligned with
        // targetList.
        this.targetList = new Vector<CommandTarget>(5,5);
        this.targetNameList = new Vector<String>(5,5);
        // -1 means no current target and no lock. All checks test for a negative value.
        currentTarget = -1;
        targetLock = -1;
    }
    


    
     /**
     *
     * <b>(L2)</b>
     *
     * Add a target to the target list
     * @param target target to add
     *
     */
    public void addTarget(CommandTarget target) {
        targetList.addElement(target);
        // Names are stored lower-cased so lookups ignore case. Duplicate names are accepted, but
        // lookups find only the first.
        targetNameList.addElement(target.getName().toLowerCase());
    }


     /**
     *
     * <b>(L3)</b>
     *
     * Check if target is locked
     * @return <b>true</b>, if target is locked, otherwise <b>false</b>
     *
     */
    public boolean isTargetLocked() {
        return (targetLock >= 0);
    }



     /**
     *
     * <b>(L3)</b>
     *
     * Get name of locked target
     * @return name of locked target or <i>none</i>, if no target locked
     *
     */
    public String getLockedTargetName() {
        if (targetLock < 0)
            return "none";
        else
            return getTarget(targetLock).getName();

    }


     /**
     * <b>(L3)</b>
     * get target from id
     * @param id id of target
     * @return target with id
     *
     * @exception IndexOutOfBoundsException Target id out of range
     */
    public CommandTarget getTarget(int id) throws IndexOutOfBoundsException {
        if ((id < 0) || (id >= targetList.size()))
            throw new IndexOutOfBoundsException("Target ID out of range: "+id+
                                        " not in [0;"+(targetList.size()-1)+"]");
        return targetList.elementAt(id);
    }


    /**
     * <b>(L3)</b>
     * get target from name
     * @param name name of target
     * @return target with name
     *
     * @exception UnknownTargetException Name of command target is unknown
     */
    public CommandTarget getTarget(String name) throws UnknownTargetException {
        // Uses the lower-cased parallel list, so "Host" and "HOST" find the same target, the first
        // one added.
        int id = targetNameList.indexOf(name.toLowerCase());
        if (id < 0) {
            throw new UnknownTargetException();
        }
        // Target ids are positions in the order targets were added.
        return getTarget(id);
    }



    /**
     *
     * <b>(L3)</b>
     *
     * Get current target
     * @return current target
     * @exception UnknownTargetException no target selected
     */
    public CommandTarget getCurrentTarget() throws UnknownTargetException {
        if (currentTarget < 0)
            throw new UnknownTargetException("No target selected");
        return getTarget(currentTarget);
    }


      /**
     *
     * <b>(L3)</b>
     *
     * Get name of current target
     * @return name of current target
     * @exception UISystemException unbelievable failure
     */
    public String getCurrentTargetName() throws UISystemException {
        try {
            // With this check in place, the catch fires only if getCurrentTarget fails even though
            // a target is selected.
            if (currentTarget < 0)
                return "No target selected";
            else
                return getCurrentTarget().getName();
        } catch (UnknownTargetException except) {
            throw new UISystemException("Software error in TargetApplication.getCurrentTargetName()");
        }
    }


      /**
     *
     * <b>(L3)</b>
     *
     * Check, if a current target has been set.
     * @return <b>true</b>, if a current target has been set
     */
    public boolean hasCurrentTarget() {
        return (currentTarget >= 0);
    }



    /**
     *
     * <b>(L2)</b>
     *
     * Select a target
     * @param name name of target
     *
     * @exception UnknownTargetException   wrong target name
     * @exception TargetLockedException the target is locked
     */
    public void select(String name) throws TargetLockedException, UnknownTargetException {
        boolean targetFound = false;
        int ii;
        // The loop ends at the first match. It compares the live getName of each target, not the
        // cached list.
        for (ii = 0; (!targetFound) && (ii < targetList.size()); ii ++) {
            if (getTarget(ii).getName().toLowerCase().equals(name.toLowerCase())) {
                targetFound = true;
                // While locked, switching is refused unless the target is always accessible or
                // already current. The exception names the locked target, not the requested one.
                if (isTargetLocked() && // locked
                        !getTarget(ii).isAlwaysAccessable() && // not accessable
                        (ii != currentTarget)) // not current target -> locked
                    throw new TargetLockedException(getTarget(targetLock));
                currentTarget = ii;
            }
        }
        if (!targetFound)
            throw new UnknownTargetException ();
    }




    /**
     *
     * <b>(L3)</b>
     *
     * Lock target
     *
     * @exception SecondTargetlockException Target is already locked
     * @see TargetApplication#unlockTarget
     */
    public void lockTarget() throws SecondTargetlockException {
        if (isTargetLocked())
            throw new SecondTargetlockException();
        // Locks whatever target is current. With no current target this stores -1, and
        // isTargetLocked stays false.
        targetLock = currentTarget;
    }


    /**
     *
     * <b>(L3)</b>
     *
     * Unlock target
     * @see TargetApplication#lockTarget
     *
     */
    public void unlockTarget() {
        // Unlocking when nothing is locked has no effect.
        targetLock = -1;
    }


    /**
     *
     * <b>(L3)</b>
     *
     * Get names of all registered targets, sorted
     * @return list of target names
     */
    public String[] getTargetList() {
        int ii;
        String list[] = new String[targetList.size()];
        for (ii = 0; ii < targetList.size(); ii ++)
            list[ii] = new String (this.getTarget(ii).getName());
        // Names keep their original case. After sorting, array positions are not target ids.
        Arrays.sort(list);
        return list;
    }
}
