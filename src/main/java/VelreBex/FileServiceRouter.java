/*
 * Picks a file service for each call from the path's URI scheme and forwards the call unchanged.
 * Backslashes become slashes before parsing. http and https go to an HTTP service and file goes to
 * a local one; no scheme, a one-letter scheme or an unparseable path goes to the request's
 * default, and any other scheme is rejected. A new service is built on every call.
 */
package VelreBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileServiceRouter implements ExtendedFileService {
	private FeedRequest request;

	public FileServiceRouter(FeedRequest request) {
		this.request = request;
	}

	@Override
	public InputStream openRead(String filepath, String content, boolean ignored)
			throws IOException, RemoteException {
		return selectService(filepath).openRead(filepath, content, ignored);
	}

	@Override
	public OutputStream openWrite(String filepath, String content, boolean ignored)
			throws IOException, RemoteException {
		return selectService(filepath).openWrite(filepath, content, ignored);
	}

	@Override
	public String readText(String path) throws IOException, RemoteException {
		return selectService(path).readText(path);
	}

	@Override
	public long getLength(String path) throws IOException, RemoteException {
		return selectService(path).getLength(path);

	}

	/**
	 * For example, C:\data\a.txt becomes C:/data/a.txt, whose scheme C has one letter, so the
	 * default service is used. A path containing a space fails URI parsing and also falls back to
	 * the default.
	 */
	private FileService selectService(String path) throws RemoteException {
		FileService fileService = null;
		URI filepath = null;
		// Only the selection sees the slash-converted path; each caller forwards its original
		// argument.
		path = path.replace('\\', '/');

		try {
			filepath = URI.create(path);
		} catch (Exception e) {
			return FileServices.createDefault(request);
		}

		if (filepath.getScheme() != null
				&& (filepath.getScheme().equals("http")
						|| filepath.getScheme().equals("https"))) {
			fileService = new HttpFileService();
		} else if (filepath.getScheme() != null
				&& (filepath.getScheme().equals("file"))) {
			fileService = new LocalFileService(request);
		} else if (filepath.getScheme() == null || filepath.getScheme().length() == 1) {
			fileService = FileServices.createDefault(request);
		} else {
			throw new RemoteException("file_service",
					"The URI scheme "
							+ filepath.getScheme()
							+ " is not supported by file service.");
		}

		return fileService;
	}

	@Override
	public FileEntry[] list(String filepath, String content, String searchflags)
			throws IOException, RemoteException {
		// The extended operations cast the selected service to ExtendedFileService.
		return ((ExtendedFileService) selectService(filepath)).list(filepath, content, searchflags);
	}

	@Override
	public boolean exists(String filepath, String s) throws IOException,
			RemoteException {
		return ((ExtendedFileService) selectService(filepath)).exists(filepath, s);
	}

	@Override
	public String combine(String filepath, String s) throws IOException,
			RemoteException {
		return ((ExtendedFileService) selectService(filepath)).combine(filepath, s);
	}

	@Override
	public String getParent(String filepath) throws IOException, RemoteException {
		return ((ExtendedFileService) selectService(filepath)).getParent(filepath);
	}
}
