package com.ibm.support.rdz.preprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * 
 * MY JAVA PREPROCESSOR
 * 
 * Reads the file named by the first argument and writes the preprocessed
 * lines to the file named by the second argument.
 * 
 *
 */
public class MyCobolPreprocessor {

	public static void main(String[] args) throws IOException {
		OutputStreamWriter fout = null;
		BufferedReader fin = null;
		PrintStream plog=null;
		try {
			try {
				plog = new PrintStream("c:\\temp\\mycblpreproc.log");
			} catch (FileNotFoundException e) {
				// Without its log folder the run goes on and logs nowhere.
				e.printStackTrace();
				plog = new PrintStream(OutputStream.nullOutputStream());
			}
			plog.println("JAVA PREPROCESSOR start");
			plog.println("reading from "+args[0]);
			plog.println("writing to "+args[1]);			
			File fsysinput = new File(args[0]);
			File fsysoutput = new File(args[1]);
			// A missing input file produces no output file and no error, only the log header.
			if(fsysinput.exists()) {					
				// Strict UTF-8 decoders throw on malformed input instead of substituting
				// characters, which fails the run.
				fin = new BufferedReader(new InputStreamReader(new FileInputStream(fsysinput),  StandardCharsets.UTF_8.newDecoder())); 
				fout = new OutputStreamWriter(new FileOutputStream(fsysoutput) , StandardCharsets.UTF_8.newEncoder());    
				String strLine;									
				while ((strLine = fin.readLine()) != null) {
					plog.println("read line="+strLine);
					
					// apply preprocessing here
					CobolLine cobolLine = new CobolLine(strLine);
					// Comment lines pass through unchanged; all others get the comma spacing
					// rewrite.
					if (!cobolLine.isComment()) {
						strLine=cobolLine.fixCompileWarningIGYPS0001();
					}
					
					plog.println("write line="+strLine);
					fout.write(strLine);
					// Output always uses "\n" endings whatever the input used, and gains a final
					// newline.
					fout.write("\n");															
				}							
				fout.flush();
				plog.println("JAVA PREPROCESSOR end");
			}
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
				if (fin != null) {
					fin.close();
				}
				if (plog !=null) {
					plog.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
