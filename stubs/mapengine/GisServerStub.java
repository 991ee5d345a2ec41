/*
 * STAND-IN for the GIS server that the engine connects to, which can't be had here: a small TCP
 * server on this machine serving the maps of a folder (in the engine stand-in's map format, see
 * ShadowJniMapAccess) to one login. The engine stand-in is its client.
 *
 * Start (after `mvn -B test-compile`):
 *   java -cp target/test-classes mapengine.GisServerStub <folder> <host> <port> <login> <password>
 *
 * Protocol, one request a line (UTF-8); the password travels as the app sends it: the upper-case
 * hex MD5 of the password.
 *   LOGIN <login> <password hash>  ->  OK <session>  |  FAIL
 *   LIST <type>                    ->  ITEM <level> <flags> <type> <size> <name> ... END
 *                                      (type 0: the maps; a folder has type 0, a map 5264208;
 *                                      level 1 is the folder's top)
 *   GET <map name>                 ->  DATA <length>, then that many bytes  |  FAIL
 *   BYE                            ->  BYE, and the connection is closed
 */
package mapengine;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class GisServerStub implements Closeable {
    private static final String[] MAP_SUFFIXES = {".sit", ".sitx", ".map", ".mpt", ".sitz", ".mapz", ".mptz"};
    /** Storage type code 2 (map) in MapAccess.getStorageTypeByMapFilesType. */
    static final int SERVER_MAP_TYPE = 5264208;

    private final File folder;
    private final String login;
    private final String passwordHash;
    private final ServerSocket serverSocket;
    private final AtomicInteger sessions = new AtomicInteger();

    public GisServerStub(File folder, String host, int port, String login, String password) throws IOException {
        this.folder = folder;
        this.login = login;
        this.passwordHash = md5(password);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(this::acceptLoop, "gis-server-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0').toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread session = new Thread(() -> serve(client), "gis-server-stub-client");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            while (true) {
                String[] request = readLine(in).split(" ", 2);
                String argument = request.length > 1 ? request[1] : "";
                if (request[0].equals("BYE")) {
                    send(out, "BYE");
                    return;
                } else if (request[0].equals("LOGIN")) {
                    loggedIn = argument.equals(login + " " + passwordHash);
                    send(out, loggedIn ? "OK " + sessions.incrementAndGet() : "FAIL");
                } else if (!loggedIn) {
                    send(out, "FAIL");
                } else if (request[0].equals("LIST")) {
                    StringBuilder list = new StringBuilder();
                    if (argument.equals("0")) listFolder(folder, 1, list);
                    send(out, list + "END");
                } else if (request[0].equals("GET")) {
                    File map = findMap(folder, argument);
                    if (map == null) {
                        send(out, "FAIL");
                    } else {
                        byte[] data = Files.readAllBytes(map.toPath());
                        send(out, "DATA " + data.length);
                        out.write(data);
                        out.flush();
                    }
                } else {
                    send(out, "FAIL");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        if (c == -1 && line.size() == 0) throw new IOException("connection closed");
        return line.toString(StandardCharsets.UTF_8);
    }

    static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static boolean isMap(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && Arrays.stream(MAP_SUFFIXES).anyMatch(name::endsWith);
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    /** The maps of a folder first, then each sub-folder followed by its own items one level deeper. */
    private static void listFolder(File dir, int level, StringBuilder list) {
        for (File f : sorted(dir)) {
            if (isMap(f)) list.append(String.format(Locale.ROOT, "ITEM %d 0 %d %d %s\n", level,
                    SERVER_MAP_TYPE, f.length(), f.getName()));
        }
        for (File f : sorted(dir)) {
            if (!f.isDirectory()) continue;
            list.append(String.format(Locale.ROOT, "ITEM %d 0 0 0 %s\n", level, f.getName()));
            listFolder(f, level + 1, list);
        }
    }

    private static File findMap(File dir, String name) {
        for (File f : sorted(dir)) {
            if (isMap(f) && f.getName().equals(name)) return f;
            if (f.isDirectory()) {
                File found = findMap(f, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: GisServerStub <folder> <host> <port> <login> <password>");
            System.exit(2);
        }
        GisServerStub server = new GisServerStub(new File(args[0]), args[1], Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("GIS server stand-in on " + args[1] + ":" + server.getPort() + ", serving " + args[0]);
        Thread.currentThread().join();
    }
}
