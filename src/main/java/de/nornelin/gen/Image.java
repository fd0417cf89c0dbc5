package de.nornelin.gen;

import java.awt.image.BufferedImage;

/** A loaded picture; bitmap is null and loadedSuccessfull false when loading failed. */
public class Image {
	public BufferedImage bitmap;
	public boolean loadedSuccessfull;
	private final String name;

	public Image(String name, BufferedImage bitmap) {
		this.name = name;
		this.bitmap = bitmap;
		loadedSuccessfull = bitmap != null;
	}

	public int getImgWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getImgHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public String getName() {
		return name;
	}
}
