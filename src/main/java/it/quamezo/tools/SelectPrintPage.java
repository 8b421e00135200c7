package it.quamezo.tools;

import it.quamezo.util.ConsoleInput;

public class SelectPrintPage extends ConsoleInput {

	public static void main(String[] args) throws Exception {
		SelectPrintPage p = new SelectPrintPage();
		p.go();
	}

	public void go() {
		System.out.println("Select Print Page V. 1.0");
		String temp = "";
		
		temp = this.readLine("Numero pagina finale: ");
		// A non-numeric answer throws NumberFormatException, which go does not catch.
		long pagFinale = Long.parseLong(temp);
		int i = 0;
		System.out.println("Prima Stampa:");
		boolean piu3 = true;

		// Steps alternate +3 and +1. Starting at -2 gives 1,2,5,6,9,10,...; the second list,
		// starting at 0, gives 3,4,7,8,... A number past the final page is not printed: for 5, the
		// first list ends with 5.
		i = -2;
		while (i <= pagFinale) {
			if (piu3) {
				i += 3;
				piu3 = false;
			} else {
				i++;
				piu3 = true;
			}
			if (i <= pagFinale)
				System.out.print(i + ",");
		}

		System.out.println("\n\nseconda Stampa:");
		piu3 = true;
		for (i = 0; i <= pagFinale;) {
			if (piu3) {
				i+=3;
				piu3 = false;
			} else {
				i++;
				piu3 = true;
			}
			if (i <= pagFinale)
				System.out.print(i + ",");
		}
	}

}
