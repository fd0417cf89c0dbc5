package de.nornelin.gen;

/** Callbacks of a text field; hasFocus != 0 means the field has the focus. */
public interface TextInputListener {
	void shouldReturn(Object textView);

	int getMaxLength(Object textView);

	void changeEdit(Object textView, int hasFocus);
}
