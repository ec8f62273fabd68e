package psdi.plusa.orapiranha;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class RapFileView {

	/**
	 * view(dir: String ): File[] returns the files in the given directory,
	 * hidden files excluded.
	 */
	public static File[] view(String dir) {
		// The false argument makes the listing include hidden files.
		return FileSystemView.getFileSystemView().getFiles(
				new File(dir), false);
	}

	public static void rename(File f, String newName) {
		// The result of renameTo is ignored, so a failed rename goes unnoticed.
		f.renameTo(new File(newName));
	}
}
