package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLParameters;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerUITest {

    static ServerUI ui;

    @BeforeAll
    static void start() {
        // Host name checks are turned off for the JDK client, which connects by IP address.
        System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
        // Only these two origins are expected to connect, though a connection with no Origin
        // header also gets through in the tests.
        System.setProperty("allowed.origins", "https://portal.example,https://other.example");
        ui = new ServerUI();
    }

    /**
     * Connects, with an Origin header unless origin is null; whole messages go to the queue. The
     * client offers to resume its last TLS session each time.
     */
    static WebSocket connect(String origin, BlockingQueue<String> messages, int seconds) throws Exception {
        StringBuilder message = new StringBuilder();
        HttpClient client = HttpClient.newBuilder().sslContext(ui.sslContext)
                .sslParameters(new SSLParameters(null, new String[]{"TLSv1.2"})).build();
        WebSocket.Builder builder = client.newWebSocketBuilder();
        if (origin != null) {
            builder.header("Origin", origin);
        }
        return builder.buildAsync(URI.create("wss://127.0.0.1:2175"), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                // Fragments are joined until last is set, so a message the transport splits still
                // reaches the queue whole.
                message.append(data);
                if (last) {
                    messages.add(message.toString());
                    message.setLength(0);
                }
                // Asks for the next message; without this call the listener receives nothing more.
                webSocket.request(1);
                return null;
            }
        }).get(seconds, TimeUnit.SECONDS);
    }

    static String decryptDataRequest(String text) throws Exception {
        // Encrypts the text with AES in ECB mode under a 16-byte key and sends that key as 32 hex
        // digits in dec_key, so the server can decrypt it. The other fields are sent empty or
        // false.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        String encrypted = Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return "action=decrypt_data\nencdata=" + encrypted + "\ndec_key=" + "00".repeat(16)
                + "\ncertPubKey=\nsessionkey=\ncerttype=\nconcatenator=~\nexpirycheck=false\nissuername=\nsignaturetype=\n";
    }

    @Test
    void aWssClientGetsTheStatusThenSendmoreThenTheResponse() throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket socket = connect(null, messages, 20);
        // The first message after connecting is the status line set.
        assertEquals("status = success\nport = 2175\nversion = 1.5", messages.poll(20, TimeUnit.SECONDS));

        String request = decryptDataRequest("over the wire");
        // Twenty characters cut the request in the middle of a field, so the server must wait for
        // more and answer sendmore.
        socket.sendText(request.substring(0, 20), true).get();
        assertEquals("sendmore", messages.poll(20, TimeUnit.SECONDS));
        socket.sendText(request.substring(20) + "completed", true).get();
        assertEquals("decryptedData=over the wire\ncompleted", messages.poll(20, TimeUnit.SECONDS));
    }

    @Test
    void onlyPagesFromTheAllowedOriginsConnect() throws Exception {
        // A disallowed origin makes the handshake fail within five seconds, and the get call
        // throws.
        assertThrows(Exception.class, () -> connect("https://elsewhere.example", new LinkedBlockingQueue<>(), 5));

        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        connect("https://other.example", messages, 20);
        assertEquals("status = success\nport = 2175\nversion = 1.5", messages.poll(20, TimeUnit.SECONDS));
    }

    @Test
    void twoClientsSendingInPiecesEachGetTheirOwnResponse() throws Exception {
        BlockingQueue<String> first = new LinkedBlockingQueue<>();
        BlockingQueue<String> second = new LinkedBlockingQueue<>();
        WebSocket one = connect(null, first, 20);
        WebSocket two = connect("https://portal.example", second, 20);
        // Drains the status messages so the next polls see only the replies.
        first.poll(20, TimeUnit.SECONDS);
        second.poll(20, TimeUnit.SECONDS);

        String request1 = decryptDataRequest("first client");
        String request2 = decryptDataRequest("second client");
        one.sendText(request1.substring(0, 30), true).get();
        assertEquals("sendmore", first.poll(20, TimeUnit.SECONDS));
        two.sendText(request2.substring(0, 30), true).get();
        assertEquals("sendmore", second.poll(20, TimeUnit.SECONDS));
        // Both second halves go out only after each client has had its own sendmore, so the server
        // must keep the pieces apart per connection.
        one.sendText(request1.substring(30) + "completed", true).get();
        two.sendText(request2.substring(30) + "completed", true).get();
        assertEquals("decryptedData=first client\ncompleted", first.poll(20, TimeUnit.SECONDS));
        assertEquals("decryptedData=second client\ncompleted", second.poll(20, TimeUnit.SECONDS));
    }
}
