package springer.journal.utils;

import android.os.Environment;

import com.brironix.ui.SpringerApplication;

import java.io.File;

/**
 * Where downloaded articles and videos are kept, and the names of their files. A DOI, the plain
 * file name made from it and the encrypted file name made from it all lead to the same names.
 */
public class FileUtils {

	private static final String APP_DIR = "JournalReader";
	private static final String VIDEO_DIR = "videos";
	private static final String DECRYPTED_DIR = "pdf";
	private static final String PDF_EXT = ".pdf";
	private static final String ENCRYPTED_EXT = ".enc";

	/**
	 * @return the DOI (or a name made from it) without '/' and without the file extensions
	 */
	private static String baseName(String doiOrName) {
		// '/' would act as a path separator in a file name.
		String name = doiOrName.replace("/", "_");
		// ".enc" is stripped before ".pdf", so "a.pdf.enc" gives "a". "a.enc.pdf" gives "a.enc".
		if (name.endsWith(ENCRYPTED_EXT)) {
			name = name.substring(0, name.length() - ENCRYPTED_EXT.length());
		}
		if (name.endsWith(PDF_EXT)) {
			name = name.substring(0, name.length() - PDF_EXT.length());
		}
		return name;
	}

	/**
	 * @return name of the plain PDF file for a DOI, e.g. 10.1007/s1-1 -> 10.1007_s1-1.pdf
	 */
	public static String makeFileNameFromDoi(String doi) {
		return baseName(doi) + PDF_EXT;
	}

	/**
	 * @return name of the encrypted PDF file for a DOI, e.g. 10.1007/s1-1 -> 10.1007_s1-1.enc
	 */
	public static String makeEncryptFileNameFromDoi(String doi) {
		return baseName(doi) + ENCRYPTED_EXT;
	}

	/**
	 * @return folder of the downloaded (encrypted) articles
	 */
	public static File getApplicationDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR);
		// The mkdirs result is not checked; the path is returned whether or not the folder could
		// be made.
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return folder of the downloaded videos
	 */
	public static File getVideoStorageDir() {
		File dir = new File(getApplicationDir(), VIDEO_DIR);
		dir.mkdirs();
		return dir;
	}

	public static File getEncryPdfFileFromSdcard(String doi) {
		return new File(getApplicationDir(), makeEncryptFileNameFromDoi(doi));
	}

	/**
	 * @return the file the decrypted copy of the given article is written to (in the app's cache)
	 */
	public static File getDecryPdfFileFromSdcard(String name) {
		// The decrypted copy goes to the app's cache, not external storage. The name may be a DOI
		// or a file name made from one; both give the same .pdf name.
		File dir = new File(SpringerApplication.getInstance().getCacheDir(), DECRYPTED_DIR);
		dir.mkdirs();
		return new File(dir, makeFileNameFromDoi(name));
	}
}
