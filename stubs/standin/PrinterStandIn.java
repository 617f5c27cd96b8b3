package standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * Stand-in for the Bluetooth ESC/POS receipt printer, a device that is not rebuilt here. It sits on
 * Robolectric's Bluetooth socket (registered in robolectric.properties): once the SDK connects, it
 * records every byte that the printer is sent, as it is written, and answers each framed command
 * (0x02, two length bytes, the payload, an XOR checksum) on the socket's input feeder with a reply
 * frame whose payload is the status byte, "00" unless a caller sets another or null for silence.
 */
@Implements(BluetoothSocket.class)
public class PrinterStandIn extends ShadowBluetoothSocket {

    /**
     * The printer on the socket that was connected last.
     */
    public static volatile PrinterStandIn current;

    public volatile String status = "00";

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Override
    @Implementation
    protected void connect() throws IOException {
        super.connect();
        setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] bytes = java.util.Arrays.copyOfRange(b, off, off + len);
                synchronized (received) {
                    received.write(bytes, 0, len);
                }
                if (isFrame(bytes) && status != null) {
                    answer(status);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        current = this;
    }

    /**
     * Everything that the printer was sent since it connected.
     */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    private static boolean isFrame(byte[] b) {
        if (b.length < 5 || b[0] != 0x02 || b.length != 4 + ((b[1] & 0xFF) << 8 | (b[2] & 0xFF))) {
            return false;
        }
        int key = 0;
        for (int i = 1; i < b.length - 1; i++) {
            key ^= b[i];
        }
        return (byte) key == b[b.length - 1];
    }

    private void answer(String hexStatus) {
        byte payload = (byte) Integer.parseInt(hexStatus, 16);
        byte[] reply = { 0x02, 0x00, 0x01, payload, (byte) (0x01 ^ payload) };
        try {
            getInputStreamFeeder().write(reply);
            getInputStreamFeeder().flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bytes as a reader sees them on paper: text as text, commands (ESC, GS, framed) as hex in
     * brackets, with long raster or frame data counted rather than listed.
     */
    public static String describe(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            if (c == '\n' || (c >= 0x20 && c < 0x7F)) {
                sb.append((char) c);
                i++;
                continue;
            }
            int n = 1;
            if (c == 0x1B || c == 0x1D) {
                n = at(b, i + 1) == 0x40 ? 2 : 3;
            }
            if (c == 0x1D && at(b, i + 1) == 0x6B) {
                n = 4 + at(b, i + 3);
            } else if (c == 0x1D && at(b, i + 1) == 0x76) {
                n = 8 + (at(b, i + 4) + 256 * at(b, i + 5)) * (at(b, i + 6) + 256 * at(b, i + 7));
            } else if (c == 0x02) {
                n = 4 + 256 * at(b, i + 1) + at(b, i + 2);
            }
            n = Math.min(n, b.length - i);
            sb.append('[');
            for (int k = 0; k < Math.min(n, 24); k++) {
                sb.append(k == 0 ? "" : " ").append(String.format("%02X", b[i + k] & 0xFF));
            }
            if (n > 24) {
                sb.append(" ... ").append(n).append(" bytes");
            }
            sb.append(']');
            i += n;
        }
        return sb.toString();
    }

    private static int at(byte[] b, int i) {
        return i < b.length ? b[i] & 0xFF : 0;
    }
}
