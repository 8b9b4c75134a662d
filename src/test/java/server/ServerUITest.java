package server;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

import org.junit.jupiter.api.Test;

class ServerUITest {

    @Test
    void aWssClientGetsTheStatusThenSendmoreThenTheResponse() throws Exception {
        System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
        ServerUI ui = new ServerUI();
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        StringBuilder message = new StringBuilder();
        HttpClient client = HttpClient.newBuilder().sslContext(ui.sslContext)
                .sslParameters(new SSLParameters(null, new String[]{"TLSv1.2"})).build();
        WebSocket socket = client.newWebSocketBuilder().buildAsync(URI.create("wss://127.0.0.1:2175"), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                message.append(data);
                if (last) {
                    messages.add(message.toString());
                    message.setLength(0);
                }
                webSocket.request(1);
                return null;
            }
        }).get(20, TimeUnit.SECONDS);
        assertEquals("status = success\nport = 2175\nversion = 1.5", messages.poll(20, TimeUnit.SECONDS));

        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        String encrypted = Base64.getEncoder().encodeToString(aes.doFinal("over the wire".getBytes(StandardCharsets.UTF_8)));
        String request = "action=decrypt_data\nencdata=" + encrypted + "\ndec_key=" + "00".repeat(16)
                + "\ncertPubKey=\nsessionkey=\ncerttype=\nconcatenator=~\nexpirycheck=false\nissuername=\nsignaturetype=\n";
        socket.sendText(request.substring(0, 20), true).get();
        assertEquals("sendmore", messages.poll(20, TimeUnit.SECONDS));
        socket.sendText(request.substring(20) + "completed", true).get();
        assertEquals("decryptedData=over the wire\ncompleted", messages.poll(20, TimeUnit.SECONDS));
    }
}
