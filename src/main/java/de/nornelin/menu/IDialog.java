package de.nornelin.menu;

/**
 * A modal dialog; the id packs the action id and a sub id (id | sub << 16).
 */
public interface IDialog {
	void setId(int id);

	int getId();
}
