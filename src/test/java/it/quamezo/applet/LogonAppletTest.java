package it.quamezo.applet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import it.quamezo.servlet.LogonApplet;

/**
 * The applet viewer is gone: this test is its host. It puts the applet in a frame on the X display
 * of DISPLAY (Xvfb in CI), calls init() as the viewer did and reads the label back.
 */
class LogonAppletTest {

	@Test
	void initShowsTheLogonUser() throws Exception {
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("LogonApplet");
			LogonApplet applet = new LogonApplet();
			frame.add(applet);
			applet.init();
			frame.pack();
			frame.setVisible(true);
			shown[0] = Arrays.stream(applet.getContentPane().getComponents()).filter(c -> c instanceof JLabel)
					.map(c -> ((JLabel) c).getText()).filter(t -> t.startsWith("Login name")).findFirst().orElse("");
			frame.dispose();
		});
		assertTrue(shown[0].contains(System.getProperty("user.name")), shown[0]);
	}
}
