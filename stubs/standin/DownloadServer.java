// Stand-in for the app's download servers (the calibration-file servers and the demo-video
// mirrors): a plain HTTP server on this machine that answers proxy-style HEAD and GET requests with
// the files of a folder laid out as <folder>/<host>/<path>, and 404 for anything else. The app's
// URLs stay as they are; the JVM's http.proxyHost/http.proxyPort point them here.
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DownloadServer implements Closeable {

    private final File folder;
    private final ServerSocket serverSocket;

    /** Listens on the loopback address; port 0 takes a free one. */
    public DownloadServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Answers requests on a background thread until closed. */
    public DownloadServer start() {
        Thread thread = new Thread(this::serve, "DownloadServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(socket);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(
            new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        String host = "";
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                host = line.substring(5).trim();
            }
        }
        // "GET http://host/a path HTTP/1.1": the target may hold spaces
        String method = requestLine.substring(0, requestLine.indexOf(' '));
        String target = requestLine.substring(method.length() + 1, requestLine.lastIndexOf(' '));
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = target.substring(7, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host.replaceFirst(":\\d+$", "");
        String path = URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8);
        File file = new File(folder, host + path).getCanonicalFile();

        OutputStream out = socket.getOutputStream();
        boolean found = (method.equals("GET") || method.equals("HEAD")) && file.isFile()
            && file.getPath().startsWith(folder.getPath() + File.separator);
        String header = (found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
            + "\r\nContent-Length: " + (found ? file.length() : 0) + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        if (found && method.equals("GET")) {
            Files.copy(file.toPath(), out);
        }
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /** java standin.DownloadServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        DownloadServer server = new DownloadServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("DownloadServer on port " + server.getPort() + " serving " + server.folder);
        server.serve();
    }
}
