package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/** Shows one image; the frame is the image size. */
public class ImageView extends JavaView {
	protected Image img;

	public ImageView(String path) {
		this(MenuMaster.getImageLocal(path));
	}

	public ImageView(Image img) {
		setImage(img);
		setFrame(0, 0, w, h);
	}

	/** Swaps the picture; the frame takes its size and keeps its centre. */
	public void setImage(Image img) {
		this.img = img;
		w = img == null ? 0 : img.getImgWidth();
		h = img == null ? 0 : img.getImgHeight();
	}

	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, img, 0, 0);
	}
}
