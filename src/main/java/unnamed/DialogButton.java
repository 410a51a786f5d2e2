/*
 * Names which StyledDialog button a ButtonCallback was called for.
 */
package unnamed;

/**
 * The buttons of a StyledDialog.
 */
public enum DialogButton {
	POSITIVE, NEGATIVE
}
