/*
 * Collects output text in memory until save writes it, reads a whole file into a String, parses
 * key=value settings files, and splits backslash-separated paths. readIniFile builds on readFile,
 * and write uses dir to create the parent directories before opening the file.
 */
package psdi.plusa.orapiranha;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RapFile {

	private String iFileName;
	private String iFileBuffer = "";
	private static final int iBufferSize = 10000;

	public RapFile(String name) {
		iFileName = name;
	}

	public void output(String s) {
		iFileBuffer = iFileBuffer + s;
	}

	public void outputLn(String s) {
		iFileBuffer = iFileBuffer + s + "\r\n";
	}

	public void outputLn() {
		outputLn("");
	}

	public void save(Rap rap) {
		writeFile(rap, iFileBuffer);
	}

	public HashMap readIniFile(Rap rap) {
		int i, j;
		HashMap h = new HashMap(); /* String key, String value */
		String file = readFile(rap);
		if (file == null) {
			return h;
		}
		/* remove all comment blocks */
		while (true) {
			i = file.indexOf("//");
			if (i == -1) {
				break;
			} else {
				j = file.indexOf('\n', i + 2);
				if (j == -1) {
					break;
				} else {
					// When code comes before the comment, j is moved back before the \r\n or \n so
					// the line break survives; a comment-only line is removed along with its line
					// break.
					if (!file.substring(file.lastIndexOf('\n', i) + 1, i).trim().equals("")) {
						j = file.charAt(j - 1) == '\r' ? j - 2 : j - 1;
					}
					file = file.substring(0, i) + file.substring(j + 1);
				}
			}
		}
		i = 0;
		int lineEnd;
		String entry;
		// Entries are split on \r\n only, and the first blank entry ends parsing, so settings
		// after an empty line are ignored. Keys are trimmed and lower-cased, lines without = or
		// starting with = are skipped, and a repeated key keeps its last value.
		while (true) {
			lineEnd = file.indexOf("\r\n", i);
			if (lineEnd == -1) {
				entry = file.substring(i).trim();
			} else {
				entry = file.substring(i, lineEnd).trim();
			}
			if (entry.equals("")) {
				break;
			} else {
				j = entry.indexOf('=');
				if (j > 0) {
					h.put(entry.substring(0, j).trim().toLowerCase(), entry
							.substring(j + 1).trim());
				}
				if (lineEnd == -1) {
					break;
				}
				i = lineEnd + 1; // skips the \r; the \n is trimmed off the next entry
			}
		}
		return h;
	}

	/**
	 * Returns null when the file is missing or cannot be read; readIniFile then returns an empty
	 * map.
	 */
	public String readFile(Rap rap) {
		try {
			return read();
		} catch (FileNotFoundException e) {
			rap.log("Input file '" + iFileName + "' not found");
		} catch (IOException e) {
			rap.log("File error reading '" + iFileName + "'");
		}
		return null;
	}

	/**
	 * Reads one byte at a time into 10000-character chunks and turns each byte into one char, so
	 * multi-byte text is not decoded.
	 */
	private String read() throws FileNotFoundException, IOException {
		FileInputStream fin = new FileInputStream(iFileName);
		int i = 0;
		int c;
		String input = "";
		StringBuffer b = null;

		while (true) {
			if (b == null) {
				b = new StringBuffer(iBufferSize);
				b.setLength(iBufferSize);
			}
			c = fin.read();
			if (c == -1) {
				b.setLength(i);
				if (b != null) {
					input = input + b;
				}
				break;
			}
			b.setCharAt(i++, (char) c);
			if (i == iBufferSize) {
				input = input + b;
				i = 0;
				b = null;
			}
		}
		fin.close();
		return input;
	}

	public void writeFile(Rap rap, String s) {
		try {
			write(s);
		} catch (FileNotFoundException e) {
			rap.log("Error opening output file '" + iFileName + "'");
		} catch (IOException e) {
			rap.log("Error writing to file '" + iFileName + "'");
		}
	}

	private void write(String s) throws FileNotFoundException, IOException {
		new File(dir(iFileName)).mkdirs();
		FileOutputStream fout = new FileOutputStream(iFileName);
		// FileOutputStream.write keeps only the low 8 bits of each char.
		for (int i = 0; i < s.length(); i++) {
			fout.write(s.charAt(i)); // this is NOT buffered!
		}
		fout.close();
	}

	public static String name(String s) {
		ArrayList v = nameElements(s);
		return (String) v.get(v.size() - 1);
	}

	/**
	 * Joins every element but the last with backslashes, so a\b\c.txt gives a\b and a bare name
	 * gives an empty string.
	 */
	public static String dir(String s) {
		ArrayList v = nameElements(s);
		String sPath = "";
		for (int i = 0; i < v.size() - 1; i++) { // truncates last element!!!
			if (!sPath.equals("")) {
				sPath = sPath + "\\";
			}
			sPath = sPath + (String) v.get(i);
		}
		return sPath;
	}

	/**
	 * nameElements( fullPath: String): ArrayList returns the elements of the
	 * path, split on backslashes.
	 */
	private static ArrayList nameElements(String fullPath) {
		ArrayList v = new ArrayList();
		RapString remaining = new RapString(fullPath);
		String element;
		while (true) {
			element = RapTokenizer.nextToken(remaining, "\\");
			if (element.equals("\\")) {
				continue;
			} else if (element.equals("")) {
				break;
			} else {
				v.add(element);
			}
		}
		return v;
	}

}
