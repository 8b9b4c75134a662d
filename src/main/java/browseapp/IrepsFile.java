package browseapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Writes and reads the files of the browse form. When isEncrypt is "true" the content travels as
 * Base64 of the (already encrypted) bytes: the decoded bytes are stored and read back as Base64.
 * Otherwise the content is text, stored as it is.
 */
public class IrepsFile {

    private String actionStatus;

    public void init() {
        actionStatus = "";
    }

    public String getActionStatus() {
        return actionStatus;
    }

    /**
     * Writes data to directory/filename, creating the directory when needed. The status becomes
     * "success", or a failure text naming the file.
     */
    public void writeFile(String data, String filename, String directory, String isEncrypt, String reserved1, String reserved2) {
        File file = new File(directory, filename);
        try {
            file.getParentFile().mkdirs();
            byte[] content = Boolean.parseBoolean(isEncrypt) ? Base64.getMimeDecoder().decode(data) : data.getBytes(StandardCharsets.UTF_8);
            Files.write(file.toPath(), content);
            actionStatus = "success";
        } catch (Exception ex) {
            ex.printStackTrace();
            actionStatus = "failed to write " + file.getPath();
        }
        System.out.println("write status - " + actionStatus);
    }

    /**
     * Returns the file's content, or a failure text naming the file.
     */
    public String readFile(String filePath, String isEncrypt) {
        try {
            byte[] content = Files.readAllBytes(new File(filePath).toPath());
            return Boolean.parseBoolean(isEncrypt) ? Base64.getEncoder().encodeToString(content) : new String(content, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "failed to read " + filePath;
        }
    }
}
