/*
 * Collects the parts of a Java source file as strings and writes them in one call to the
 * constructor's name plus ".java". writeClass emits the package, imports, definition,
 * declarations, methods and a closing brace.
 */
package it.quamezo.tools.Db2Bean;

import it.quamezo.util.FileWr;

public class ClassWriter extends FileWr {
    
    private String dichiarazioni = "";
    private String imports = "";
    private String metodi = "";
    private String definizione = "";
    private String packages;
    
    /** Creates a new instance of ClassWriter */
    public ClassWriter(String filename) {
        super(filename + ".java", false);
    }
    
    public void addDeclaration(String declaration) {
        // Each addition is preceded by a line break, so the collected text starts with one.
        setDichiarazioni(this.getDichiarazioni() + "\n" + declaration);
    }
    
    public void addImport(String importString) {
        setImports(this.getImports() + "\n" + importString);
    }
    
    public void addMethod(String method) {
        setMetodi(this.getMetodi() + "\n" + method);
    }
    
    public String getDefinizione() {
        return definizione;
    }
    
    public String getDichiarazioni() {
        return dichiarazioni;
    }
    
    public String getImports() {
        return imports;
    }
    
    public String getMetodi() {
        return metodi;
    }
    
    public String getPackages() {
        return packages;
    }
    
    public void setDefinizione(String newDefinizione) {
        definizione = newDefinizione;
    }
    
    public void setDichiarazioni(String newDichiarazioni) {
        dichiarazioni = newDichiarazioni;
    }
    
    public void setImports(String newImports) {
        imports = newImports;
    }
    
    public void setMetodi(String newMetodi) {
        metodi = newMetodi;
    }
    
    public void setPackages(String newPackages) {
        // No semicolon is added: "a.b" gives "package a.b", and an empty name gives an empty
        // package text.
        packages = newPackages.isEmpty() ? "" : "package " + newPackages;
    }
    
    public void writeClass() {
        // The definition must contain '}', because it is cut just before its last one: "class A
        // {}" becomes "class A {", so the declarations and methods land inside the body. Without a
        // '}', substring throws before the try is reached.
        String temp = this.getDefinizione().substring(0, this.getDefinizione().lastIndexOf("}"));
        try {
        	this.writeLine(getPackages() + "\n" + getImports() + "\n" + temp + "\n" + getDichiarazioni() + "\n" + getMetodi() + "\n}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
