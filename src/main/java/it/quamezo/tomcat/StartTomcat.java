/*
 * Looks up org.apache.tomcat.startup.Tomcat by name at run time and calls its static main with an
 * empty argument array. Any failure, including a missing class, is printed and not thrown.
 */
package it.quamezo.tomcat;

import java.lang.reflect.Method;

public class StartTomcat {
	

	

	public static void main(String[] args) {
		try {
		    Class aClass = Class.forName("org.apache.tomcat.startup.Tomcat");
		    Method method = null;
		    Class[] argsClass = new Class[] { String[].class };
		    method = aClass.getMethod("main", argsClass);
		    Object object = null;
		    Object[] arguments = new Object[] { new String[0] };
		    method.invoke(object, arguments);
		  }
		  catch (Exception e) {
			  System.out.println("Exception occurred:  " + e.getMessage());
			  e.printStackTrace();
		  }

		 
	}

	

	

}
