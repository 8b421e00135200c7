/*
 * Describes one API operation: path, HTTP method, response class and whether it is a list, the
 * data field, the Java method and the request body class. Only requestClass can change after
 * construction.
 */
package it.quamezo.rest;

import java.lang.reflect.Method;

public class ApiDescription {

	public final String path;
	public final String httpMethod;
	public final Class<?> responseClass;
	public final boolean isArray;
	public final String jsonFieldName;
	public final Method javaMethod;
	public Class<?> requestClass;

	public ApiDescription(String path, String httpMethod, Class<?> responseClass, boolean isArray, String jsonFieldName, Method javaMethod, Class<?> requestClass) {
		this.path = path;
		this.httpMethod = httpMethod;
		this.responseClass = responseClass;
		this.isArray = isArray;
		this.jsonFieldName = jsonFieldName;
		this.javaMethod = javaMethod;
		this.requestClass = requestClass;
	}

	@Override
	public String toString() {
		// For example, GET, /users, User, isArray true and "items" give "GET /users → List<User>
		// in 'data.items'". A null class prints void, and an empty field name drops the suffix.
		return httpMethod + " " + path + " \u2192 " + (isArray ? "List<" : "") + (responseClass != null ? responseClass.getSimpleName() : "void") + (isArray ? ">" : "") + (jsonFieldName != null && !jsonFieldName.isEmpty() ? " in 'data." + jsonFieldName + "'" : "");
	}
}
