/*
 * Unpacks an EPUB archive into a cache directory, encrypts its HTML pages with a random per-book
 * key, and parses the container, package, media-overlay, NCX, nav and display-options documents
 * into an EPub. The constructors set fileflag to say whether the archive still needs unpacking.
 * parseBook calls readBook only when that flag is false, then reads every document from the cache
 * directory, so extraction must come first. The per-book key is stored encrypted in preferences
 * under the book id, and readNav uses it to decrypt a nav page that does not parse as plain XML. A
 * second path, readPasswordProtectedEpub, extracts a password-protected archive with ZipFile and
 * gathers its pages through traverse; paths that come from archive contents are checked against
 * the cache directory before use.
 */
package com.zendanor.epub.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.epub.parser.saxhandler.FixedLayoutHandler;
import com.zendanor.epub.parser.saxhandler.NCXHandler;
import com.zendanor.epub.parser.saxhandler.NavHandler;
import com.zendanor.epub.parser.saxhandler.OPFHandler;
import com.zendanor.epub.parser.saxhandler.SmilHandler;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;

import org.xml.sax.SAXException;

public class ExtractEpub {

	/**
	 * Size of both the copy buffer and the BufferedOutputStream buffer used when writing each zip
	 * entry, so each read moves at most 1024 bytes.
	 */
	private static final int BUFFER = 1024;

	/**
	 * These suffixes mark an extracted entry as a page to collect; endsWith is case-sensitive, so
	 * "ch1.HTML" is not collected.
	 */
	private static final String HTML_SUFFIX = ".html";

	private static final String SHORT_HTML_SUFFIX = ".htm";

	private static final String XHTML_SUFFIX = ".xhtml";
	/**
	 * Static, so every instance shares it; only the ShelfItem constructor sets it, and only to
	 * true, when the archive file is absent.
	 */
	public static boolean isCheckFlag;
	/**
	 * When true, readBook skips unzipping and parseBook reads straight from the cache directory.
	 */
	private boolean fileflag = false;
	private String isNewBook = "";
	private Context context;
	private File cacheDirectory;
	private File filepath;
	private String bookId;
	private GoogleVersionPreferences mGooglePreferences;
	private Security mSecurity;
	String encryptedUserId;
	/**
	 * Absolute paths of extracted pages, filled by readBook or traverse and consumed by
	 * encryptExtractedDirectory; each extraction starts it over as a new list.
	 */
	ArrayList<String> htmlFiles;
	private ShelfItem item;


	/**
	 * The bookId argument is used as the archive path, and the bookId field stays null until
	 * parseBook sets it; an existing cache directory is taken to mean the book was already
	 * unpacked.
	 */
	public ExtractEpub(String cacheDir, Context context, String bookId) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		this.context = context;
		cacheDirectory = new File(cacheDir);
		filepath = new File(bookId);
		Log.d("Path", "FilePath - " + bookId);

		if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "*****All ready UnZiped******");
			}
		} else {
			cacheDirectory.mkdirs();
		}



	}

	/**
     *
     * Constructor
     */
    public ExtractEpub(String cacheDir, String filepathC, Context context, ShelfItem item) {
        
        // Here the flag follows the archive file instead: if it is missing the book is treated as
        // already unpacked, otherwise the cache directory is created for readBook to fill; item
        // must be non-null since its id is read.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        this.context = context;
        this.bookId = item.getId();
        cacheDirectory = new File(cacheDir);
        this.item = item;
        filepath = new File(filepathC);
        Log.d("Path", "FilePath - " + filepathC);
        
        if (filepath.exists()) {
            cacheDirectory.mkdirs();
        } else {
            fileflag = true;
            isCheckFlag    = true;
            
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "*****All ready UnZiped******");
            } 
        }
        
    }

	/**
	 * This method creates Cipher object to Encryption/Decryption Operations.
	 * 
	 * 
	 */
	private Cipher cipherInstance() {

		// generating unique uuid id.
		String uuidString = mSecurity.generateRandomUUIDForBookContent();
		// The key is the first 16 bytes of the UUID string's default-charset bytes, zero-padded by
		// Arrays.copyOf if shorter, giving an AES-128 key; the IV comes from the "KsharedIv"
		// resource. mSecurity must already be set, as readPasswordProtectedEpub does before
		// calling.
		byte[] byteKey = Arrays.copyOf(uuidString.getBytes(),
				16);
		ReadProperties mProperties = ReadProperties.newInstance();
		byte[] byteIv = mProperties.getResource().get("KsharedIv")
				.getBytes();
		Cipher mCipher = null;
		try {

			SecretKeySpec mSecretKeySpec = new SecretKeySpec(byteKey, "AES");
			IvParameterSpec mIvParameterSpec = new IvParameterSpec(byteIv);

			try {

				// Needs the "BC" provider; a missing provider or any init failure is only printed
				// and leaves mCipher null.
				mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding",
						"BC");
				mCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec,
						mIvParameterSpec);

			} catch (NoSuchProviderException e) {

				e.printStackTrace();

			}

		} catch (NoSuchPaddingException e) {
			Logger.debug(EncryptionTool.class, "No Such Padding excpetion");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		} catch (InvalidKeyException e) {
			Logger.debug(EncryptionTool.class, "Invalid Key exception");
			e.printStackTrace();

		} catch (InvalidAlgorithmParameterException e) {
			Logger.debug(EncryptionTool.class,
					"InvalidAlgorithmParameterException");
			e.printStackTrace();

		}
		// The UUID is encrypted and saved under bookId only when a cipher was built, so a failure
		// leaves any earlier stored value in place.
		if (mCipher != null) {

			encryptedUserId = mSecurity.encryptUserId(uuidString);
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);
			mGooglePreferences.setUniqueBookIdentifier(bookId, encryptedUserId);

		}
		return mCipher;
	}

	/**
	 * Delete UnEncrypted Epub file from storage which we created during zip
	 * extraction.
	 * 
	 * @param epubFilePath
	 * @return
	 */
	private boolean deleteEpubFileIfExctracted(String epubFilePath) {

		try {

			// Gives true only when the file existed and was deleted; a missing file or an
			// exception gives false.
			File file = new File(epubFilePath);
			if (file.exists())

				return file.delete();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Encrypts every collected .html file, except QnA pages, using the
	 * Encryption Tool with the given key.
	 * 
	 * @param encrypedStr
	 */
	private void encryptExtractedDirectory(final String encrypedStr) {
		if (htmlFiles != null && htmlFiles.size() != 0) {
			for (int i = 0; i < htmlFiles.size(); i++) {
				// Any path containing "QnA" anywhere, case-sensitive, stays plain; every other
				// collected page is encrypted with the same key.
				if (!htmlFiles.get(i).contains("QnA")) {
					EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(
							new File(htmlFiles.get(i)), context, encrypedStr);
				}
			}
		}
	}

	private static boolean isInsideDirectory(File baseDir, String path)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links, and the added separator makes the base
		// itself and sibling names fail. Example: base /c with path /c/../x gives /x, which fails,
		// and /cx/a fails too because it doesn't start with "/c/".
		String base = baseDir.getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * This method is used to get file direcotry
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileDirectoryPath(File file) {

		// Null for a null or missing file; otherwise the absolute path up to its last separator,
		// so /a/b/c.png gives /a/b.
		String path = null;
		if (file != null && file.exists()) {
			String filePath = file.getAbsolutePath();
			if (filePath != null && filePath.length() > 0) {

				path = filePath.substring(0,
						filePath.lastIndexOf(File.separator));
			}
		}
		return path;

	}

	/**
	 * This method is used to get the file extension
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileExt(File file) {
		// Matching is case-sensitive on the whole path, so "cover.JPG" or any unlisted type yields
		// null.
		String fileStr = file.getAbsolutePath();

		if (fileStr.endsWith(".jpeg")) {
			return ".jpeg";
		} else if (fileStr.endsWith(".jpg")) {
			return ".jpg";
		} else if (fileStr.endsWith(".png")) {
			return ".png";
		} else if (fileStr.endsWith(".ncx")) {
			return ".ncx";
		} else if (fileStr.endsWith(".opf")) {
			return ".opf";
		}
		return null;
	}

	private void parseFixedLayout(FileInputStream fis, EPub epub)
			throws ParserException {
		// Every failure, runtime ones included, becomes a ParserException; parseBook catches it
		// and returns the book without layout data.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser;
			saxParser = factory.newSAXParser();

			FixedLayoutHandler handler = new FixedLayoutHandler(epub);
			saxParser.parse(fis, handler);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());

		}

	}

	/**
	 * Java picks this overload for a FileInputStream argument, which is what parseBook passes, so
	 * an NCX parse error there gives null instead of an exception.
	 */
	private Ncx parseNCX(FileInputStream fis) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser parser;
			parser = spf.newSAXParser();

			NCXHandler handler = new NCXHandler();

			parser.parse(fis, handler);
			return handler.getNcx();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same parse as the FileInputStream overload, but every failure becomes a ParserException.
	 */
	private Ncx parseNCX(InputStream fis) throws ParserException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser parser;
			parser = spf.newSAXParser();

			NCXHandler handler = new NCXHandler();

			parser.parse(fis, handler);
			return handler.getNcx();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());

		}

	}

	/**
	 * The nav document as it is or, when unpacking encrypted it, read with the book's key; a nav
	 * that can't be read leaves the book without one.
	 */
	private Nav readNav(String navLocation, String bookId) {
		// Any failure of the plain parse, not only malformed XML, falls through to the decrypting
		// attempt.
		try (FileInputStream navStream = new FileInputStream(navLocation)) {
			return parseNav(navStream);
		} catch (Exception notPlain) {
			try {
				// The key is the per-book UUID that readBook stored encrypted under bookId; it is
				// decrypted back first, then used on the page. A null page or any error yields
				// null.
				String key = SecurityProvider.getSecurityModule(context, SecurityProvider.SECURE_UUID)
						.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(bookId));
				String page = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(navLocation, context, key);
				return page == null ? null : parseNav(new java.io.ByteArrayInputStream(page.getBytes("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private Nav parseNav(InputStream fis) throws ParserException {
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// NavHandler tells the nav element by its local name
			spf.setNamespaceAware(true);
			SAXParser parser;
			parser = spf.newSAXParser();

			NavHandler handler = new NavHandler();

			Log.d("TAG", fis.toString());
			parser.parse(fis, handler);
			Log.i("TAG",
					"ExtractingEpub----------parsing completed ...");

			return handler.getNav();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());

		}
	}

	/**
	 * Parse the smil file
	 * 
	 * @param item
	 * @param smilPath
	 * @return
	 */
	private Item parseSmil(Item item, String smilPath) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = spf.newSAXParser();
			// The folder is everything up to and including the last "/", so
			// ".../OEBPS/smil/ch1.smil" gives ".../OEBPS/smil/", and it is handed to SmilHandler
			// together with item.
			String folder = smilPath.substring(0,
					smilPath.lastIndexOf("/") + 1);

			SmilHandler handler = new SmilHandler(item, folder);
			try (FileInputStream fis = new FileInputStream(smilPath)) {
				parser.parse(fis, handler);
			}
			// Returns the same item the handler filled, or null on any failure; parseBook ignores
			// the return value.
			return item;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the EPub the ContainerHandler filled, or null on a parse or read error, which
	 * parseBook reports as a missing container.
	 */
	private EPub parserContainer(InputStream xml) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser parser;
			parser = spf.newSAXParser();

			EPub epub = new EPub();
			ContainerHandler handler = new ContainerHandler(epub);
			parser.parse(xml, handler);
			return epub;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null on a parse or read error, which parseBook turns into "Package File Not Available".
	 */
	private OPFDocument parserContent(InputStream fis) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = spf.newSAXParser();

			OPFHandler handler = new OPFHandler();

			parser.parse(fis, handler);
			return handler.getContent();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null on every path; its results are the files under the cache directory, htmlFiles
	 * and the stored key. With fileflag true it does nothing.
	 */
	private EPub readBook(InputStream fis) throws ParserException {

		try {

			if (!fileflag) {

				// zipStream wraps the caller's stream and is not closed here; the caller closes
				// fis.
				ZipInputStream zipStream = new ZipInputStream(fis);
				ZipEntry ze = null;
				File newFile;
				htmlFiles=new ArrayList<>();
				
				mSecurity = SecurityProvider
						.getSecurityModule(context, SecurityProvider.SECURE_UUID);
				
				
				if(Logger.isDebugLevel()){
					Logger.debug(getClass(), "*****Un Ziping Start******");
				}
				
				while ((ze = zipStream.getNextEntry()) != null) {

					// Each entry name is appended to the cache path, so "OEBPS/ch1.xhtml" becomes
					// "<cache>/OEBPS/ch1.xhtml".
					String fileName = ze.getName();
					fileName = cacheDirectory.getAbsolutePath()
							+ File.separatorChar + fileName;
					int size;

					try {

						// Skip entries that would resolve outside the cache directory
						if (!new File(fileName).getCanonicalPath().startsWith(
								cacheDirectory.getCanonicalPath() + File.separator)) {
							continue;
						}

						if (fileName.endsWith(SHORT_HTML_SUFFIX)
								|| fileName.endsWith(HTML_SUFFIX)
								|| fileName.endsWith(XHTML_SUFFIX)) {

							// Pages are collected only when the "loginlevel" setting is missing or
							// "1"; at other levels they are extracted but stay unencrypted.
							String loginLevel = BookstoreClient
									.getInstance(context).getSetting()
									.get("loginlevel");
							if (loginLevel == null || loginLevel.equals("1")) {
								htmlFiles.add(fileName);
							} else {
								Log.d("TAG",
										"CP flow");
							}
						}

						newFile = new File(fileName);
						// Parent folders are made from each file path, since an archive may list
						// files without their directory entries.
						if (newFile.getParent() != null) {
							File file = new File(newFile.getParent());
							if (!file.exists()) {
								
								if (Logger.isDebugLevel()) {
									Logger.debug(getClass(), "Creating Subdirectory"
											+ file.getAbsolutePath());
								}
								file.mkdirs();
							}
						}
						// Directory entries write nothing beyond the folder above; file entries
						// are copied in 1024-byte chunks until read returns -1, and closing bos
						// also closes fout.
						if (!ze.isDirectory()) {
							byte buffer[] = new byte[BUFFER];
							FileOutputStream fout = new FileOutputStream(
									fileName);
							try (BufferedOutputStream bos = new BufferedOutputStream(
									fout, BUFFER)) {
								while ((size = zipStream.read(buffer, 0, buffer.length)) != -1) {
									bos.write(buffer, 0, size);
								}
								bos.flush();
							}
						}

					} catch (IOException e) {
						// An I/O error on one entry stops extraction with a ParserException;
						// entries already written stay in the cache directory.
						if (Logger.isErrorLevel()) {
							Logger.error(getClass(), e.getMessage());
						}
						e.printStackTrace();
						throw new ParserException(e);
					}

				}
				/*
				 * In Scenarios where not found a html/xhtml file in Epub which
				 * can be white listed & encrypted so we
				 * consider as non encrypted book
				 */
				if (!htmlFiles.isEmpty()) {
					// Generated Unique id which we will use as key to encrypt
					// book's content
					String uuidString = mSecurity
							.generateRandomUUIDForBookContent();
					// Pages are encrypted before the key is saved; the same UUID string is then
					// encrypted and stored under bookId, where readNav later finds it.
					encryptExtractedDirectory(uuidString);
					deleteEpubFileIfExctracted(Environment
							.getExternalStorageDirectory()
							+ "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"
							+ bookId + ".epub");
					encryptedUserId = mSecurity.encryptUserId(uuidString);
					mGooglePreferences.setUniqueBookIdentifier(bookId,
							encryptedUserId);
					
				}else{
					// With no pages collected, the archive copy is removed from a path under the
					// app's external files directory instead, and no key is stored.
					deleteEpubFileIfExctracted(context.getExternalFilesDir(null)
							+ "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"
							+ bookId + ".epub");
				}
				

			}
		} catch (IOException e) {
			throw new ParserException(e);
		}

		return null;
	}

	/**
	 * parse the epub file - mainly setup all the relationship
	 * 
	 * @param cacheDirectory_C
	 * @param bookId
	 * @param filPath
	 * @return
	 * @throws ParserException
	 */
	public EPub parseBook(String cacheDirectory_C, String bookId, String filPath)
			throws ParserException {
		// bookId and mSecurity are set before readBook runs so the key it stores lands under this
		// id.
		this.bookId = bookId;
		mSecurity = SecurityProvider.getSecurityModule(context, SecurityProvider.SECURE_UUID);
		mSecurity.generateRandomUUIDForBookContent(bookId);

		try {

			Log.d("ipc-259 Path", "Cache Directory - " + cacheDirectory_C);
			Log.d("Path", "BookId - " + bookId);
			Log.d("Path", "File Flag - " + fileflag);

			// Extraction must finish before container.xml is read, since every later step reads
			// from the cache directory.
			if (!fileflag) {
			    try (FileInputStream bookStream = new FileInputStream(filPath)) {
			        readBook(bookStream);
    			} catch (Exception ex) {
                    ex.printStackTrace();
                    throw new ParserException(ex);
                }
			} 

			// This local File, built from the argument, shadows the field, so every later path
			// uses cacheDirectory_C rather than the constructor's directory.
			File cacheDirectory = new File(cacheDirectory_C);
			String fileLocation = cacheDirectory.getAbsolutePath()
					+ File.separatorChar + "META-INF/container.xml";
			Log.d("Path", "Container Path - " + fileLocation);
			EPub epub;
			try (FileInputStream containerStream = new FileInputStream(fileLocation)) {
				epub = parserContainer(containerStream);
			}
			if (epub == null) {
				throw new ParserException("Container File Not Available");
			}

			// Only the first rootfile is used; its folder plus a trailing separator is the base
			// for manifest hrefs.
			String rootFolderPath = cacheDirectory.getAbsolutePath()
					+ File.separatorChar
					+ epub.getRootFiles().get(0).getRootFolderPath()
					+ File.separatorChar;
			// Mobile analytic logic
			Log.d("epub3_jmjk", "String rootFolderPath --  "
					+ rootFolderPath);
			AWSEvents awsEvent = AWSEvents.getInstance(context);
			if (awsEvent != null) {
				if (awsEvent.getMobileAnalyticsManager() != null) {
					// split drops trailing empty strings, so "/c/OEBPS/" gives "OEBPS" as the base
					// folder.
					String[] split = rootFolderPath.split("/");
					Log.d("AWS", "rootFolderPath = " + rootFolderPath);
					Log.d("AWS", "setBaseFolder = "
							+ rootFolderPath.split("/"));
					awsEvent.setBaseFolder(split[split.length - 1]);

				}
			}

			fileLocation = cacheDirectory.getAbsolutePath()
					+ File.separatorChar
					+ epub.getRootFiles().get(0).getFullPath();
			Log.d("Path", "OPX Path - " + fileLocation);
			// The package path comes from container.xml, so it is checked against the cache
			// directory; a path outside raises FileNotFoundException, handled by the outer catch.
			if (!isInsideDirectory(cacheDirectory, fileLocation)) {
				throw new FileNotFoundException(fileLocation);
			}
			try (FileInputStream contentStream = new FileInputStream(fileLocation)) {
				epub.setContent(parserContent(contentStream));
			}
			if (epub.getContent() == null) {
				throw new ParserException("Package File Not Available");
			}

			// Task: add item reference to Smil
			List<Item> mediaOverlays = epub.getContent().getManifest()
					.getItems();

			// Each manifest item with a media-overlay id is compared with every manifest item by
			// id, up to n×n checks for n items; a matching SMIL file inside the cache is parsed
			// into that item.
			for (Item mediaoverlay : mediaOverlays) {
				String str = mediaoverlay.getMediaOverlay();
				if (str != null) {
					for (Item smil : mediaOverlays) {
						if (str.equals(smil.getId())
								&& isInsideDirectory(cacheDirectory,
										rootFolderPath + smil.getHref())) {
							parseSmil(mediaoverlay, rootFolderPath
									+ smil.getHref());
						}
					}
				}
			}

			// Task: set navigation
			String hrefToNCX = epub.getContent().getManifest()
					.getNCXFilename();
			// The path is built before the null check, so with no NCX listed it ends in "null",
			// but it is used only when hrefToNCX is non-null.
			fileLocation = cacheDirectory.getAbsolutePath()
					+ File.separatorChar
					+ epub.getRootFiles().get(0).getRootFolderPath()
					+ File.separatorChar + hrefToNCX;
			if (hrefToNCX != null) {
				Ncx ncx = null;
				// An NCX outside the cache directory, missing, or unparsable leaves the navigator
				// set to null.
				if (isInsideDirectory(cacheDirectory, fileLocation)) {
					try (FileInputStream ncxStream = new FileInputStream(fileLocation)) {
						ncx = parseNCX(ncxStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				epub.setNavigator(ncx);

			}

			// Task: set the EPUB3 navigation document (its page list names the fixed-layout pages)
			String hrefToNav = epub.getContent().getManifest().getNAVFilename();
			fileLocation = cacheDirectory.getAbsolutePath()
					+ File.separatorChar
					+ epub.getRootFiles().get(0).getRootFolderPath()
					+ File.separatorChar + hrefToNav;
			// The nav is read only when it is listed, inside the cache and present; otherwise the
			// EPub keeps no nav.
			if (hrefToNav != null && isInsideDirectory(cacheDirectory, fileLocation)
					&& new File(fileLocation).exists()) {
				epub.setNav(readNav(fileLocation, bookId));
			}

			// Task: set fixed layout
			try {
				// The display-options file is optional: a missing file or a parse failure is
				// printed and the book is returned without fixed-layout data.
				fileLocation = cacheDirectory.getAbsolutePath()
						+ File.separatorChar
						+ "META-INF/com.apple.ibooks.display-options.xml";
				try (FileInputStream layoutStream = new FileInputStream(fileLocation)) {
					parseFixedLayout(layoutStream, epub);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			}

			return epub;
		} catch (IOException e) {
			// Any other I/O error, a missing container.xml included, is reported under the NCX
			// message.
			e.printStackTrace();
			throw new ParserException("NCX File Not Available", e);

		}
	}

	/**
	 * Only unzip the file read the nessary file
	 * 
	 * @param fileLocation
	 * @return
	 * @throws ParserException
	 */
	public EPub read(String fileLocation) throws ParserException {
		// Only unpacks and encrypts through readBook, so the result is null; a ParserException
		// from readBook is wrapped in a new one.
		try (FileInputStream fis = new FileInputStream(fileLocation)) {
			return readBook(fis);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e);
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(e);
		}

	}
	@RequiresApi(api = 19)
    public EPub readPasswordProtectedEpub(String filepath,String encryptedBookPwd,boolean overwriteExistingFlag) throws ParserException{

		// The stored password is decrypted and all whitespace stripped; the replace runs only when
		// a plain space is present, so a tab alone is kept.
		String inClearBookPwd = DecryptionTool.decryptRetailUserString(encryptedBookPwd);
		if(inClearBookPwd.contains(" ")){
			
			inClearBookPwd = inClearBookPwd.replaceAll("\\s","");
			
		}
			htmlFiles=new ArrayList<>();
			mSecurity = SecurityProvider
					.getSecurityModule(context, SecurityProvider.SECURE_UUID);
		
		try {
			File epubFile = new File(filepath);
			// cipherInstance also saves a fresh encrypted key under bookId as a side effect before
			// its cipher is handed to ZipFile.
			Cipher cipherParam = cipherInstance();
			ZipFile zip = new ZipFile(epubFile, cipherParam);
			// The password is set only when the archive reports encryption.
			if (zip.isEncrypted()) {
				zip.setPassword(inClearBookPwd);
			}
			zip.extractAll(cacheDirectory.getAbsolutePath(), overwriteExistingFlag);
			
			// Collects pages from the whole cache tree, including any files left there by earlier
			// extractions.
			traverse(cacheDirectory);
			String epub_dir=context.getExternalFilesDirs(null)[0].getAbsolutePath()+"/";
			// Both branches delete the same archive copy under the first external files directory.
			if (!htmlFiles.isEmpty()) {
				
				deleteEpubFileIfExctracted(epub_dir+bookId+".epub");
				
			}else{
				deleteEpubFileIfExctracted(epub_dir+bookId+".epub");
				}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException(ex);
		}
		return null;
	

	}
	
	/**
	 * Walks dir_name depth-first, adding every .html, .htm or .xhtml file to htmlFiles, which must
	 * already be a list.
	 */
	public void traverse (File dir_name)
	{
	      String fileName;
		  
		  
		  if (dir_name.exists())
		  {
		    File[] files = dir_name.listFiles();
		    for (int i = 0; i < files.length; i++)
		    {
		      if (files[i].isDirectory())
		      {
		    	  traverse(files[i]);
		      }
		      else
		      {
		         fileName = files[i].getAbsolutePath();
		         if (fileName.endsWith(".html") || fileName.endsWith(".htm") || fileName.endsWith(".xhtml"))
		    	  {
		    	 
		    	 String loginLevel = BookstoreClient
								.getInstance(context).getSetting()
								.get("loginlevel");
				// Unlike readBook, a missing loginlevel adds nothing here; only a present value
				// other than "2" or "3" adds the page.
				if (loginLevel != null && !loginLevel.equals("2") && !loginLevel.equals("3")) {
					htmlFiles.add(fileName);
					Log.d("PATH_FILE",fileName);
				}
		    	  }
		         }
		    }
		  }
		}

}
