/*
 * Uploads a local file to Azure Blob Storage through its REST interface and deletes blobs there,
 * using a shared access signature query string on each URL. The constructor copies the SAS token
 * and storage location from the credentials into the session settings and picks one random block
 * id. upload then stages the whole file as that single block, commits a block list naming it, and
 * sets metadata. stageBlock computes the SHA-256 digest that the two later calls send as a header,
 * so the three steps must run in that order. A delete that fails with code 404 counts as done.
 */
package VelreBex;

import java.io.FileInputStream;
import java.util.UUID;

class AzureBlobUploader {
    private SqlConnection credentials = null;
    private SettingsStore httpSession = null;
    /**
     * SAS token without a leading '?', appended after "?" or "&" in every request URL.
     */
    private String sasQuery = null;
    /**
     * Chosen once per instance, so every upload from the same uploader stages and commits under
     * the same id.
     */
    private String blockId = null;
    /**
     * Encoded SHA-256 of the file last staged; null until stageBlock has run.
     */
    private String contentDigest;
    
    public AzureBlobUploader(SqlConnection credentials) throws RemoteException {
        this.httpSession = SettingsFactory.create();
        this.credentials = credentials;
        initialize(this.httpSession, credentials);
    }
    
    private void initialize(final SettingsStore session, final SqlConnection credentials) throws RemoteException {
        IndexNameUtil.configure(session, credentials);
        final String sas = credentials.getProperty("AzureSASToken");
        if (ExceptionFormatter.isNullOrEmpty(sas)) {
            throw new RemoteException("AzureSynapseCopyOperation", "The shared access signature is null, please add the property AzureSASToken.");
        }
        final String blobLoc = credentials.getProperty("StorageAccountLocation");
        if (ExceptionFormatter.isNullOrEmpty(blobLoc)) {
            throw new RemoteException("AzureSynapseCopyOperation", "The Azure Blob location is null, please add the property StorageAccountLocation.");
        }
        // Stored in the session because every URL builder later reads the storage location from it
        // rather than from the credentials.
        session.set("AzureSASToken", sas);
        session.set("StorageAccountLocation", blobLoc);
        this.blockId = UUID.randomUUID().toString();
        // Reads the token back from this.httpSession, which is the same object as session when
        // called from the constructor, so this checks the stored value.
        String sas2 = this.httpSession.get("AzureSASToken");
        if (ExceptionFormatter.isNullOrEmpty(sas2)) {
            throw new RemoteException("CoreException", "The Anonymous credentials from Azure were not supported.");
        }
        // Example: "?sv=x&sig=y" becomes "sv=x&sig=y", so URLs never get a doubled "?".
        if (sas2.startsWith("?")) {
            sas2 = sas2.substring(1, sas2.length());
        }
        this.sasQuery = sas2;
    }
    
    public void upload(final String localPath) throws RemoteException {
        try {
            this.stageBlock(localPath);
            final String blobName = ExceptionFormatter.toUrlPath(localPath);
            // A null container makes joinSegment return the blob name unchanged, so the commit
            // targets the same blob path the block was staged under.
            this.commitBlockList(null, blobName);
            this.setMetadata(null, blobName);
        }
        catch (Exception e) {
            final String error = ExceptionFormatter.getMessage(e);
            throw new RemoteException("CoreException", "Upload to azure failed. Error: " + error);
        }
    }
    
    public void delete(final String localPath) throws Exception {
        final StringBuilder url = new StringBuilder();
        // Blob URL is the storage location joined with the local path turned into a URL path,
        // followed by the SAS query.
        url.append(joinUrl(this.httpSession.get("StorageAccountLocation"), ExceptionFormatter.toUrlPath(localPath))).append("?").append(this.sasQuery);
        final HttpRequest request = new HttpRequest(this.httpSession, this.credentials.getConnection());
        request.setUrl(url.toString());
        final HttpConnection conn = new HttpConnection(request, false);
        final HttpClient client = new HttpClient();
        try {
            client.send(conn, "DELETE");
        }
        catch (RemoteException ex) {
            // a blob that does not exist counts as deleted
            if (ExceptionFormatter.areEqual("404", ex.getCode())) {
                return;
            }
            throw ex;
        }
        finally {
            conn.close();
        }
    }
    
    private void stageBlock(final String localPath) throws Exception {
        final FileInputStream fis = new FileInputStream(localPath);
        final byte[] hashBytes = IndexNameUtil.digest("SHA256", ExceptionFormatter.readAll(fis));
        this.contentDigest = ExceptionFormatter.encodeBytes(hashBytes);
        fis.close();
        final StringBuilder url = new StringBuilder();
        // Query carries the encoded block id, URL-encoded once more, then the SAS parameters,
        // comp=block and the API version that matches the x-ms-version header.
        url.append(joinUrl(this.httpSession.get("StorageAccountLocation"), ExceptionFormatter.toUrlPath(localPath))).append("?").append("blockid=").append(ExceptionFormatter.urlEncode(ExceptionFormatter.encodeText(this.blockId))).append("&").append(this.sasQuery).append("&").append("comp=block&api-version=2016-05-31");
        final HttpRequest request = new HttpRequest(this.httpSession, this.credentials.getConnection());
        request.setCharset("");
        request.setEncoding("none");
        request.setUrl(url.toString());
        request.setContentType("application/xml");
        request.addHeader("x-ms-version", "2016-05-31");
        request.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        request.addHeader("Connection", "keepalive");
        final HttpConnection conn = new HttpConnection(request, true);
        try {
            conn.setBody("file://" + localPath);
            conn.execute();
        }
        finally {
            conn.close();
        }
    }
    
    private void commitBlockList(final String containerName, final String blobName) throws Exception {
        final StringBuilder url = new StringBuilder();
        // Same blob path as stageBlock whenever containerName is null or empty.
        url.append(joinUrl(this.httpSession.get("StorageAccountLocation"), joinSegment(blobName, containerName))).append("?").append(this.sasQuery).append("&comp=blocklist&api-version=2016-05-31");
        final HttpRequest request = new HttpRequest(this.httpSession, this.credentials.getConnection());
        request.setUrl(url.toString());
        request.setContentType("application/xml");
        request.addHeader("x-ms-version", "2016-05-31");
        request.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        // Digest saved by stageBlock, sent as x-ms-meta-sfcdigest metadata.
        request.addHeader("x-ms-meta-sfcdigest", this.contentDigest);
        final HttpConnection conn = new HttpConnection(request, true);
        try {
            // {0} is replaced with the same encoded block id used by stageBlock, so the commit
            // names exactly the one staged block.
            final String output = "<?xml version=\"1.0\" ?><BlockList><Latest>{0}</Latest></BlockList>";
            conn.setBody(ExceptionFormatter.format(output, ExceptionFormatter.encodeText(this.blockId)));
            conn.execute();
        }
        finally {
            conn.close();
        }
    }
    
    private void setMetadata(final String containerName, final String blobName) throws Exception {
        final StringBuilder url = new StringBuilder();
        // Repeats the digest header on a comp=metadata request to the same blob path.
        url.append(joinUrl(this.httpSession.get("StorageAccountLocation"), joinSegment(blobName, containerName))).append("?").append(this.sasQuery).append("&comp=metadata&api-version=2016-05-31");
        final HttpRequest request = new HttpRequest(this.httpSession, this.credentials.getConnection());
        request.setUrl(url.toString());
        request.setContentType("application/xml");
        request.addHeader("x-ms-version", "2016-05-31");
        request.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        request.addHeader("x-ms-meta-sfcdigest", this.contentDigest);
        final HttpConnection conn = new HttpConnection(request, true);
        try {
            conn.execute();
        }
        finally {
            conn.close();
        }
    }
    
    /**
     * Example: "dir/a.csv" with "c1" gives "dir/a.csv_c1"; a null or empty container returns the
     * name as is.
     */
    private String joinSegment(final String blobName, final String containerName) {
        if (!ExceptionFormatter.isNullOrEmpty(containerName)) {
            return blobName + "_" + containerName;
        }
        return blobName;
    }
    
    /**
     * Joins with exactly one slash: "base/" + "/a" and "base" + "a" both give "base/a", and a
     * single slash on either side is kept. Both parts must be non-empty, since their first and
     * last characters are read.
     */
    public static String joinUrl(final String part1, final String part2) {
        final char c1 = part1.charAt(part1.length() - 1);
        final char c2 = part2.charAt(0);
        if (c1 == '/' && c2 == '/') {
            return part1.substring(0, part1.length() - 1) + part2;
        }
        if (c1 != '/' && c2 != '/') {
            return part1 + "/" + part2;
        }
        return part1 + part2;
    }
}
