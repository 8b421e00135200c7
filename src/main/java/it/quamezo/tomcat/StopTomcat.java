/*
 * Calls the same Tomcat main as StartTomcat through reflection, passing a single -stop argument.
 * The outer Object array makes invoke pass the String array as main's one parameter instead of
 * spreading it.
 */
package it.quamezo.tomcat;

import java.lang.reflect.Method;

public class StopTomcat {
	
	public static void main(String[] args) {
		try {
		    Class aClass = Class.forName("org.apache.tomcat.startup.Tomcat");
		    Method method = null;
		    Class[] argsClass = new Class[] { String[].class };
		    method = aClass.getMethod("main", argsClass);
		    Object object = null;
		    Object[] arguments = new Object[] { new String[] {"-stop"} };
		    method.invoke(object, arguments);
		  }
		  catch (Exception e) {
			  System.out.println("Exception occurred:  " + e.getMessage());
			  e.printStackTrace();
		  }

	}

}
