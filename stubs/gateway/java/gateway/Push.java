/*
 * Gateway stand-in: push. It runs the MQTT broker (the served Moquette, on loopback), names it in
 * getMqttUrl, keeps each user's registered devices, and publishes to a user's topic (the user id)
 * each chat message sent to them and, when asked, a forced logout.
 */
package gateway;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public class Push {

    public static final String BROKER_URL = "tcp://127.0.0.1:18883";

    private final Server broker = new Server();
    /** Registered devices per user, as POST /im/v1/device sent them. */
    public final Map<String, List<Map<String, Object>>> devices = new ConcurrentHashMap<>();

    Push(GatewayServer gateway) throws java.io.IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "18883");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config));
        gateway.command("getMqttUrl", r -> {
            Map<String, Object> data = new HashMap<>();
            data.put("mqttUrl", BROKER_URL);
            return data;
        });
        gateway.route("POST /im/v1/device", r -> {
            devices.computeIfAbsent(r.userId, k -> new CopyOnWriteArrayList<>()).add(r.bodyMap());
            return null;
        });
        gateway.route("DELETE /im/v1/device", r -> {
            devices.remove(r.userId);
            return null;
        });
        gateway.im.delivery = this::publish;
    }

    /** Publishes a payload, as JSON, to the user's topic. */
    public void publish(String userId, Map<String, Object> payload) {
        byte[] json = GatewayServer.gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(userId).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(json)).build(), "gateway");
    }

    /** Tells the user's devices that another terminal signed in, as the account service does. */
    public void logoutForce(String userId, String terminalId) {
        Map<String, Object> data = new HashMap<>();
        data.put("errorMessage", "您的账号已在其他设备登录");
        data.put("terminalId", terminalId);
        Map<String, Object> content = new HashMap<>();
        content.put("operation", "eamp_logout_force");
        content.put("data", data);
        Map<String, Object> payload = new HashMap<>();
        payload.put("pushType", "sys");
        payload.put("pushContent", content);
        publish(userId, payload);
    }

    void stop() {
        broker.stopServer();
    }
}
