/*
 * Stand-in for the web tile servers (they cannot be reached here). A small HTTP server on
 * 127.0.0.1 that makes a 256x256 PNG for every request of the form /<layer key>/<z>/<x>/<y>:
 * a solid colour worked out from the layer key and the tile index, with a dark one-pixel frame,
 * so that neighbouring tiles and levels can be told apart. Anything else gets 404. It keeps the
 * paths of the tiles it served. It stops by itself after the given lifetime (or on stop()).
 */
package tileserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LocalTileServer {
    public static final int TILE_SIZE = 256;

    private final ServerSocket serverSocket;
    private final AtomicInteger servedTiles = new AtomicInteger();
    private final List<String> servedPaths = new CopyOnWriteArrayList<>();
    private final Thread acceptThread;
    private final long deadline;

    /**
     * @param lifetimeMillis the server closes itself after this time
     */
    public LocalTileServer(long lifetimeMillis) throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        deadline = System.currentTimeMillis() + lifetimeMillis;
        serverSocket.setSoTimeout(200);
        acceptThread = new Thread(this::acceptLoop, "local-tile-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Base address, e.g. http://127.0.0.1:43125 ; a layer's tiles are at base/key/{z}/{x}/{y}.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public int getServedTiles() {
        return servedTiles.get();
    }

    /**
     * The paths of the tiles served so far, as /key/z/x/y.
     */
    public List<String> getServedPaths() {
        return servedPaths;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed() && System.currentTimeMillis() < deadline) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(2000);
                handle(socket);
            } catch (java.net.SocketTimeoutException e) {
                // check the deadline again
            } catch (SocketException e) {
                break;
            } catch (IOException e) {
                // one bad request does not stop the server
            }
        }
        stop();
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // skip the headers
        }
        OutputStream out = socket.getOutputStream();
        byte[] body = null;
        if (requestLine != null && requestLine.startsWith("GET ")) {
            String path = requestLine.split(" ")[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String[] parts = path.split("/");
            // "", key, z, x, y
            if (parts.length == 5) {
                try {
                    int z = Integer.parseInt(parts[2]);
                    int x = Integer.parseInt(parts[3]);
                    int y = Integer.parseInt(parts[4].replace(".png", ""));
                    body = makeTile(parts[1], z, x, y);
                    servedPaths.add("/" + parts[1] + "/" + z + "/" + x + "/" + y);
                } catch (NumberFormatException ignored) {
                    body = null;
                }
            }
        }
        if (body == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            servedTiles.incrementAndGet();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        }
        out.flush();
    }

    /**
     * The fill colour of a tile: from the key's hash and the tile index.
     */
    public static int tileColor(String key, int z, int x, int y) {
        int h = key.hashCode() * 31 + z * 7919 + x * 104729 + y * 1299709;
        int r = 64 + ((h >>> 16) & 0x7f);
        int g = 64 + ((h >>> 8) & 0x7f);
        int b = 64 + (h & 0x7f);
        return (r << 16) | (g << 8) | b;
    }

    public static byte[] makeTile(String key, int z, int x, int y) throws IOException {
        int color = tileColor(key, z, x, y);
        int size = TILE_SIZE;
        byte[] raw = new byte[(size * 3 + 1) * size];
        int i = 0;
        for (int row = 0; row < size; row++) {
            raw[i++] = 0;
            for (int col = 0; col < size; col++) {
                boolean frame = row == 0 || col == 0 || row == size - 1 || col == size - 1;
                int c = frame ? 0x202020 : color;
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(new byte[]{8, 2, 0, 0, 0});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }
}
