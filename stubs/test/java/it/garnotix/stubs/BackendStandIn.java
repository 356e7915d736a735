package it.garnotix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vending backend, a server that commands the machines: it answers every request
 * the app makes, over HTTPS on 127.0.0.1:443, from the operator, machines and configurations it
 * holds and from what the app sends it. The build points the app's host names at this machine
 * (jdk.net.hosts.file) and trusts the certificate it generates (target/backend.jks).
 *
 * Packets it hands out and reads: byte 0 is the type (1 configuration, 2 reset, 3 secret answer,
 * 5-10 price lists, 11-16 failed price lists, 0x11 time), bytes 1-2 the machine id. A slave
 * configuration is 49 bytes, a master one 70: bytes 3-4 the merchant id, then the friendly name
 * up to the location byte (policy in its top two bits) at byte 25, or 23 for a master.
 */
public class BackendStandIn {
    public static final String KEY_STORE_PASSWORD = "changeit";
    private static final String SERVER_PROPERTY = "backend.stand-in.server";
    private static BackendStandIn instance;

    /** The operator signed in with this token (the sign-in page issues it). */
    public String token = "T";
    public int merchantId = 77;
    public final Map<String, Object> operatorInfo = new LinkedHashMap<>();
    public String secretCode = hex(new byte[34]);
    public byte[] nfcKey = {1, 2, 3, 4};
    public byte[] nfcAck = {5, 6};
    /** Machines of the operator's merchant, by machine id. */
    public final Map<Integer, Machine> machines = new HashMap<>();
    public final List<Configuration> pendingConfigurations = new ArrayList<>();
    /** Masters already configured, with their price lists. */
    public final List<Configuration> configuredMasters = new ArrayList<>();
    /** Each request received: method and path. */
    public final List<String> requests = new ArrayList<>();
    /** When set, every request is answered with this HTTP status (an outage of the server). */
    public Integer outageStatus;

    private final HttpsServer server;
    private long nextConfigurationId = 1;

    public static class Machine {
        public final int machineId;
        public final boolean master;
        public String friendlyName;
        public boolean located;
        public double latitude, longitude;
        public boolean nfc;

        Machine(int machineId, boolean master, String friendlyName) {
            this.machineId = machineId;
            this.master = master;
            this.friendlyName = friendlyName;
        }
    }

    public static class Configuration {
        public final long configurationId;
        public final Machine machine;
        public final Map<String, Object> json = new LinkedHashMap<>();

        Configuration(long configurationId, Machine machine) {
            this.configurationId = configurationId;
            this.machine = machine;
        }
    }

    /** Starts the server once in this JVM, and gives it the operator's seed data each time. */
    public static synchronized BackendStandIn start() throws Exception {
        if (instance == null || System.getProperties().get(SERVER_PROPERTY) != instance.server) {
            instance = new BackendStandIn();
        }
        instance.reset();
        return instance;
    }

    /** Stops the server: the backend is then unreachable until the next start. */
    public static synchronized void stop() {
        // the server of a test run under another Robolectric class loader is found here too
        Object running = System.getProperties().remove(SERVER_PROPERTY);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        instance = null;
    }

    private BackendStandIn() throws Exception {
        stop();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        System.getProperties().put(SERVER_PROPERTY, server);
    }

    private void reset() {
        token = "T";
        merchantId = 77;
        outageStatus = null;
        machines.clear();
        pendingConfigurations.clear();
        configuredMasters.clear();
        requests.clear();
        operatorInfo.clear();
        operatorInfo.put("email", "ada@operators.example");
        operatorInfo.put("userName", "ada");
        operatorInfo.put("firstName", "Ada");
        operatorInfo.put("lastName", "Lovelace");
        operatorInfo.put("merchantCompanyName", "Vending Ada");
        operatorInfo.put("merchantId", merchantId);
    }

    public Machine addMachine(int machineId, boolean master, String friendlyName) {
        Machine machine = new Machine(machineId, master, friendlyName);
        machines.put(machineId, machine);
        return machine;
    }

    /** A configuration waiting to be written to the machine, which will then bear friendlyName. */
    public Configuration addPendingConfiguration(Machine machine, String friendlyName, int locationByte, String city) {
        Configuration configuration = new Configuration(nextConfigurationId++, machine);
        byte[] packet = new byte[machine.master ? 70 : 49];
        packet[0] = 1;
        putShort(packet, 1, machine.machineId);
        putShort(packet, 3, merchantId);
        byte[] name = friendlyName.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, packet, 5, name.length);
        packet[machine.master ? 23 : 25] = (byte) locationByte;
        Map<String, Object> json = configuration.json;
        json.put("configurationId", configuration.configurationId);
        json.put("merchantId", merchantId);
        json.put("machineId", machine.machineId);
        json.put("friendlyName", friendlyName);
        json.put("serialNumber", String.format("%06d", machine.machineId));
        json.put("locality", "Centre");
        json.put("city", city);
        json.put("address", "Main street " + machine.machineId);
        json.put("locationCode", locationByte & 0x3F);
        if (machine.master) {
            json.put("hexMasterConfiguration", hex(packet));
        } else {
            json.put("cashless", "0x10h");
            json.put("hexConfigurationV1", hex(packet));
            json.put("hexConfigurationV2", hex(java.util.Arrays.copyOf(packet, 52)));
            json.put("hexConfigurationV3", hex(java.util.Arrays.copyOf(packet, 58)));
        }
        pendingConfigurations.add(configuration);
        return configuration;
    }

    /**
     * A configured master with its price lists; listMachineIds gives, for each list of cash 1 and 2,
     * cashless 1 P1 and P2, cashless 2 P1 and P2, the machine it is meant for (0: no such list).
     */
    public Configuration addConfiguredMaster(Machine master, int... listMachineIds) {
        Configuration configuration = new Configuration(nextConfigurationId++, master);
        String[] keys = {"cashListConfigurationP1", "cashListConfigurationP2", "cashless1ListConfigurationP1",
                "cashless1ListConfigurationP2", "cashless2ListConfigurationP1", "cashless2ListConfigurationP2"};
        for (int i = 0; i < keys.length; i++) {
            byte[] list = new byte[20];
            list[0] = (byte) (5 + i);
            putShort(list, 1, listMachineIds[i]);
            configuration.json.put(keys[i], listMachineIds[i] == 0 ? "" : hex(list));
        }
        configuration.json.put("configurationId", configuration.configurationId);
        configuration.json.put("machineId", master.machineId);
        configuration.json.put("merchantId", merchantId);
        configuration.json.put("friendlyName", master.friendlyName);
        configuration.json.put("city", "Turin");
        configuredMasters.add(configuration);
        return configuration;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + exchange.getRequestHeaders().getFirst("Host") + path);
        if (outageStatus != null) {
            send(exchange, outageStatus, null);
        } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, null);
        } else {
            JsonElement body = method.equals("GET") ? null
                    : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            Object answer = answer(method, path, body);
            send(exchange, answer == null ? 404 : 200, answer);
        }
    }

    private Object answer(String method, String path, JsonElement body) {
        Matcher m;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.endsWith("/operators/operatorInfo")) {
            answer.put("operatorInfo", operatorInfo);
            answer.put("secretCode", secretCode);
            answer.put("resetPacketV1", hex(resetPacket(49)));
            answer.put("resetPacketV2", hex(resetPacket(52)));
            answer.put("resetPacketV3", hex(resetPacket(58)));
            answer.put("resetMasterPacket", hex(resetPacket(70)));
        } else if (path.endsWith("/operators/pendingConfigurations")) {
            boolean master = path.contains("/master/");
            List<Object> list = new ArrayList<>();
            for (Configuration configuration : pendingConfigurations) {
                if (configuration.machine.master == master) list.add(configuration.json);
            }
            answer.put("pendingMachineConfigurations", list);
        } else if (path.endsWith("/operators/configuredMachines")) {
            List<Object> list = new ArrayList<>();
            for (Configuration configuration : configuredMasters) list.add(configuration.json);
            answer.put("pendingMachineConfigurations", list);
        } else if (path.contains("/operators/deviceResponses")) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : body.getAsJsonObject().getAsJsonArray("deviceResponses")) {
                list.add(deviceResponse(element.getAsJsonObject()));
            }
            answer.put("machines", list);
        } else if ((m = Pattern.compile("/merchants/(\\d+)/machine/location$").matcher(path)).find()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : body.getAsJsonObject().getAsJsonArray("locations")) {
                list.add(location(Integer.parseInt(m.group(1)), element.getAsJsonObject()));
            }
            answer.put("machines", list);
        } else if ((m = Pattern.compile("/merchants/(\\d+)/machine/(\\d+)/located$").matcher(path)).find()) {
            Machine machine = machine(m.group(1), m.group(2));
            if (machine == null) answer.put("error", "machine not found");
            else answer.put("gpsLocated", machine.located);
        } else if (path.endsWith("/operators/nfc")) {
            answer.put("nfcKey", nfcKey);
            answer.put("nfcAck", nfcAck);
        } else if ((m = Pattern.compile("/merchants/(\\d+)/machine/(\\d+)/nfc/(\\w+)$").matcher(path)).find()) {
            Machine machine = machine(m.group(1), m.group(2));
            if (machine == null) {
                answer.put("error", "machine not found");
            } else {
                machine.nfc = Boolean.parseBoolean(m.group(3));
                answer.put("message", "OK");
            }
        } else if (path.endsWith("/operators/time")) {
            byte[] time = new byte[5];
            time[0] = 0x11;
            int seconds = (int) (System.currentTimeMillis() / 1000);
            putShort(time, 1, seconds >>> 16);
            putShort(time, 3, seconds);
            answer.put("time", hex(time));
        } else {
            return null;
        }
        return answer;
    }

    private Machine machine(String merchant, String machineId) {
        return Integer.parseInt(merchant) == merchantId ? machines.get(Integer.parseInt(machineId)) : null;
    }

    /** Stores a controller's answer: its type, the machine it names and the outcome. */
    private Map<String, Object> deviceResponse(JsonObject response) {
        byte[] packet = bytes(response.get("deviceResponsePacket").getAsString());
        int type = packet[0] & 0xFF;
        Machine machine = machines.get(((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF));
        int statusCode = 100;
        if (type == 1 || type == 4) {
            statusCode = 105;
            long configurationId = response.get("machineConfigurationId").getAsLong();
            for (Configuration configuration : pendingConfigurations) {
                if (configuration.configurationId == configurationId && configuration.machine == machine) {
                    pendingConfigurations.remove(configuration);
                    machine.friendlyName = (String) configuration.json.get("friendlyName");
                    statusCode = 100;
                    break;
                }
            }
        } else if (type >= 5 && type <= 10) {
            statusCode = 106;
        } else if (type >= 11 && type <= 16) {
            statusCode = 107;
        }
        Map<String, Object> outcome = new LinkedHashMap<>();
        outcome.put("id", response.get("operationId").getAsLong());
        outcome.put("statusCode", statusCode);
        outcome.put("type", type);
        outcome.put("friendlyName", machine == null ? null : machine.friendlyName);
        return outcome;
    }

    private Map<String, Object> location(int merchant, JsonObject location) {
        int machineId = location.get("machineId").getAsInt();
        Machine machine = merchant == merchantId ? machines.get(machineId) : null;
        Map<String, Object> outcome = new LinkedHashMap<>();
        outcome.put("machineId", machineId);
        if (machine == null) {
            outcome.put("error", "machine not found");
        } else {
            machine.located = true;
            machine.latitude = location.get("latitude").getAsDouble();
            machine.longitude = location.get("longitude").getAsDouble();
            outcome.put("message", "OK");
            outcome.put("friendlyName", machine.friendlyName);
        }
        return outcome;
    }

    private static byte[] resetPacket(int length) {
        byte[] packet = new byte[length];
        packet[0] = 2;
        return packet;
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void putShort(byte[] packet, int offset, int value) {
        packet[offset] = (byte) (value >>> 8);
        packet[offset + 1] = (byte) value;
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
