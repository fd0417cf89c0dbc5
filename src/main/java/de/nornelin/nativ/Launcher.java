/*
 * Starts the desktop program on the Swing event thread. It installs FactoryImpl before anything
 * else asks Factory, creates a panel whose painting is handed entirely to MenuMaster.render,
 * registers that panel as Nativ's text host, and calls MenuMaster.init. Mouse presses, drags and
 * releases are passed on as MenuMaster.motion codes 0, 2 and 1, and Escape calls
 * MenuMaster.keyBack. A Swing timer then calls MenuMaster.tick and a repaint every 40 ms.
 */
package de.nornelin.nativ;

import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MenuMaster;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Desktop start: installs FactoryImpl, starts MenuMaster and opens the window; a 40 ms timer
 * ticks the program, mouse and Escape are queued into MenuMaster.
 */
public class Launcher {
	public static void main(String[] args) {
		// All setup runs later on the event thread, where Swing components must be created.
		SwingUtilities.invokeLater(Launcher::open);
	}

	static void open() {
		Factory.setFactory(new FactoryImpl());
		JPanel panel = new JPanel(null) {
			@Override
			protected void paintComponent(Graphics g) {
				MenuMaster.render((Graphics2D) g);
			}
		};
		// The window size comes from Nativ's screen size, so the -Dmetro.width and -Dmetro.height
		// properties set it.
		panel.setPreferredSize(new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight()));
		// setTextHost switches the panel to a null layout, so text fields are placed only by the
		// bounds Nativ gives them.
		Nativ.setTextHost(panel);
		MenuMaster.init();
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				MenuMaster.motion(0, e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e) {
				MenuMaster.motion(2, e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				MenuMaster.motion(1, e.getX(), e.getY());
			}
		};
		panel.addMouseListener(m);
		panel.addMouseMotionListener(m);
		// WHEN_IN_FOCUSED_WINDOW lets Escape work even while a text field in the panel has the
		// focus.
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "back");
		panel.getActionMap().put("back", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				MenuMaster.keyBack();
			}
		});
		JFrame frame = new JFrame(Factory.getLogTag());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.setContentPane(panel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// A javax.swing.Timer fires on the event thread, so ticks, input and painting never run at
		// the same time; 40 ms is 25 ticks a second.
		new Timer(40, e -> {
			MenuMaster.tick();
			panel.repaint();
		}).start();
	}
}
