/*
 * Runs an external command and collects its standard output as one string, and main uses it to
 * launch a Python script with python3. Failures come back inside the returned text, not as
 * exceptions.
 */
package it.quamezo.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ShellWrapper {

    public static String executeShellScript(List<String> scriptCommand) {
        StringBuilder result = new StringBuilder();

        try {
            // Each list element becomes one argument of the process, with no shell parsing in
            // between.
            ProcessBuilder processBuilder = new ProcessBuilder(scriptCommand);
            // Standard error goes straight to this JVM's stderr, so it never mixes into the
            // returned text.
            processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);

            Process process = processBuilder.start();

            // Leggi l'output del processo
            try (OutputStream stdin = process.getOutputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

                String line;
                // Output is read to its end before waitFor, so the child is not left blocked on a
                // full pipe. Each line is closed with \n whatever its original ending, and the try
                // closes the child's stdin once reading ends.
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
            }

            // Aspetta il completamento del processo
            int exitCode = process.waitFor();

            // A non-zero exit is only logged, and the gathered output is still returned.
            if (exitCode != 0) {
                // Log dell'errore in caso di stato di uscita non zero
                System.err.println("Errore durante l'esecuzione del processo. Codice di uscita: " + exitCode+"\n"+
            String.join(" ", scriptCommand));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The message and the joined command are appended after any output already gathered.
            result.append("Errore: " + e.getMessage()+"\n"+
                    String.join(" ", scriptCommand));
        }

        return result.toString();
    }

    public static void main(String[] args) {
    	
        // Specifica il comando per lanciare il tuo script Python
        List<String> scriptPath = Arrays.asList("python3",  args.length > 0 ? args[0] : "/path/to/script.py");
        String output = executeShellScript(scriptPath);

        // Stampa il risultato
        System.out.println("Risultato dallo script Python:\n" + output);
    }
}
