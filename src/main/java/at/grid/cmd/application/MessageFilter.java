package at.grid.cmd.application;

/**
 * Has no state and serves only as the parameter type of Message.matchFilter.
 */
public class MessageFilter { // not implemented
}
