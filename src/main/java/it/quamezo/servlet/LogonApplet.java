/*
 * Swing applet that shows a small white panel with a fixed version label and a message naming the
 * user from the JVM's user.name system property. init builds the panel lazily through
 * getJContentPane and only then calls go, which writes into the label created there.
 */
package it.quamezo.servlet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LogonApplet extends JApplet {

	private JPanel jContentPane = null;
	
	private String currentLogonUser;
	
	private JLabel msgBox = null;
	private JLabel version = null;
	/**
	 * This is the default constructor
	 */
	public LogonApplet() {
		super();
	}

	/**
	 * This method initializes this
	 */
	public void init() {
        this.setSize(300, 200);
        this.setContentPane(getJContentPane());
		this.setContentPane(getJContentPane());
		go();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The panel is built once, and later calls return the same panel. With a null layout, each
		// label is placed by its explicit bounds.
		if (jContentPane == null) {
			version = new JLabel();
			version.setText("Abla(c) Logon v. 0.0 060410");
			version.setFont(new Font("Arial", Font.PLAIN, 9));
			version.setHorizontalAlignment(SwingConstants.RIGHT);
			version.setBounds(new Rectangle(97, 2, 127, 16));
			msgBox = new JLabel();
			msgBox.setBounds(new Rectangle(0, 23, 226, 27));
			msgBox.setFont(new Font("Arial", Font.PLAIN, 12));
			msgBox.setVerticalAlignment(SwingConstants.TOP);
			msgBox.setText("");
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.setPreferredSize(new Dimension(227, 50));
			jContentPane.setSize(new Dimension(227, 50));
			jContentPane.setBackground(Color.white);
			jContentPane.add(version, null);
			jContentPane.add(msgBox, null);
		}
		return jContentPane;
	}
    
	private void go() {
		msgBox.setText("Login name: " + getCurrentLogonUser() + " .....");
				
	}

	public String getCurrentLogonUser() {
		// Read from user.name and cached; a null property value is read again on the next call.
		if (currentLogonUser == null) {
			currentLogonUser = System.getProperty("user.name");  
	
		}
		return currentLogonUser;
	}
	
}
