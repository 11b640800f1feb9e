package com.app.cingle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * What the tests share: the backend replacement (one per test JVM, on a free loopback port, with
 * the app's server setting pointed at it), waiting for the app's answers, following the screens the
 * app starts, and the Facebook person who signs in.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("cingle.server", server.baseUrl());
        }
        return server;
    }

    /** Lets the requests still in flight end and their answers run (after each test). */
    public static void drain() {
        okhttp3.Dispatcher dispatcher = com.app.cingle.service.HttpService.getClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        try {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftover) {
            // The test is over: what its screens do after it is not checked.
        }
    }

    /**
     * Each test starts the app as a new process would: the app's singletons and cached state,
     * which live in static fields, start empty again.
     */
    public static void freshProcess() {
        String[][] fields = {
                {"com.app.cingle.service.UserService", "currentUser"},
                {"com.app.cingle.service.BarServices", "instance"},
                {"com.app.cingle.service.InsideBarService", "instance"},
                {"com.app.cingle.service.ChatService", "instance"},
                {"com.app.cingle.service.NotificationService", "instance"},
                {"com.app.cingle.service.LauncherBadgeService", "instance"},
                {"com.app.cingle.service.LocationService", "instance"},
                {"com.app.cingle.service.LocationService", "context"},
                {"com.app.cingle.service.LocationService", "locationManager"},
                {"com.app.cingle.service.LocationService", "mLastLocation"},
                {"com.app.cingle.util.ProgressDialogUtil", "pd"},
                {"com.app.cingle.activity.chat.ChatHistory", "isVisibleChat"},
                {"com.app.cingle.service.HttpService", "client"},
        };
        com.android.vending.billing.PlayStore.set(null); // the unpaid store
        for (String[] field : fields) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app's next call to {@code path} gets this answer instead of the server's (code 0: the
     * connection fails); the other calls reach the server.
     */
    public static void answerNext(String path, int code, String body) {
        java.util.concurrent.atomic.AtomicBoolean used = new java.util.concurrent.atomic.AtomicBoolean();
        okhttp3.OkHttpClient client = com.app.cingle.service.HttpService.getClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            if (!request.url().encodedPath().startsWith("/" + path) || !used.compareAndSet(false, true)) {
                return chain.proceed(request);
            }
            if (code == 0) {
                throw new java.io.IOException("no connection");
            }
            return new okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(code)
                    .message("answer").body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"), body)).build();
        }).build();
        try {
            java.lang.reflect.Field field = com.app.cingle.service.HttpService.class.getDeclaredField("client");
            field.setAccessible(true);
            field.set(null, client);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and waits until the condition holds (the app answers on OkHttp's threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's pending requests and posted work finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as the launcher does: the manifest's launcher activity. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.cingle");
        assertNotNull("the manifest has a launcher activity", launcher);
        try {
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen that {@code from} starts, checks its class and opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits for the next intent {@code from} starts. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen started by " + from.getClass().getSimpleName(), () ->
                (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int people;

    /**
     * Adds a person who finished the onboarding to the server, with the given sex ("M"/"F") and a
     * Facebook id of their own, and returns that Facebook id.
     */
    public static String finishedPerson(String sexo) {
        String facebookId = "fb_test_" + (++people) + "_" + System.nanoTime();
        com.google.gson.JsonObject fields = new com.google.gson.JsonObject();
        fields.addProperty("idfacebook", facebookId);
        fields.addProperty("nombre", "Test" + people);
        fields.addProperty("sexo", sexo);
        fields.addProperty("onboarding_completed", "1");
        fields.addProperty("set_code", "1");
        fields.addProperty("latitude", "40.4168");
        fields.addProperty("longitude", "-3.7038");
        store().addUser(fields);
        return facebookId;
    }

    /**
     * Adds a person who has not finished the onboarding, with the given set_code and that many
     * photos, and returns their Facebook id.
     */
    public static String newPerson(String setCode, int photos) {
        String facebookId = "fb_new_" + (++people) + "_" + System.nanoTime();
        com.google.gson.JsonObject fields = new com.google.gson.JsonObject();
        fields.addProperty("idfacebook", facebookId);
        fields.addProperty("nombre", "New" + people);
        fields.addProperty("set_code", setCode);
        String id = store().addUser(fields);
        for (int i = 0; i < photos; i++) {
            store().addPhoto(id, null, null);
        }
        return facebookId;
    }

    /** Signs in on the launcher's Login with the Facebook stand-in as {@code facebookId}. */
    public static Activity signIn(String facebookId, String gender) {
        facebookPerson("{\"id\":\"" + facebookId + "\",\"first_name\":\"Alex\",\"last_name\":\"Test\","
                + "\"email\":\"" + facebookId + "@users.example\",\"gender\":\"" + gender + "\","
                + "\"birthday\":\"05/20/1995\",\"picture\":{\"data\":{\"url\":\"\"}}}");
        Activity login = launch();
        login.findViewById(R.id.activity_login_button_facebook).performClick();
        return login;
    }

    /** Signs in as a new person who finished the onboarding and opens the Home they are sent to. */
    public static com.app.cingle.activity.Home home(String sexo) {
        return homeAs(finishedPerson(sexo), "F".equals(sexo) ? "female" : "male");
    }

    /** Signs in as {@code facebookId} and opens the Home they are sent to. */
    public static com.app.cingle.activity.Home homeAs(String facebookId, String gender) {
        return follow(signIn(facebookId, gender), com.app.cingle.activity.Home.class);
    }

    /** The backend replacement's state. */
    public static backend.Store store() {
        return server().store();
    }

    /** The signed-in user's id. */
    public static String id(Activity screen) {
        return com.app.cingle.service.UserService.getCurrentUser(screen).optString("id");
    }

    /** The signed-in user as the server holds them. */
    public static com.google.gson.JsonObject serverUser(Activity screen) {
        return store().user(id(screen));
    }

    /** What a text view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the server holds a shot from one user to another. */
    public static boolean shotSent(String from, String to) {
        return store().shots().stream().anyMatch(s -> s.from.equals(from) && s.to.equals(to));
    }

    /** Whether the server holds a visit (a check-out) of the signed-in user at the place. */
    public static boolean checkedOut(Activity screen, String siteId) {
        for (com.google.gson.JsonObject v : store().visits()) {
            if (id(screen).equals(v.get("idusuario").getAsString()) && siteId.equals(v.get("idsitio").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Sends a chat message as the other person's app would. */
    public static void sendMessage(String from, String to, String text) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("mensaje", text);
        call("POST", "send_message/" + from + "/" + to, body.toString());
    }

    /** Makes {@code profile} (a Graph /me object) the Facebook person who signs in. */
    public static void facebookPerson(String profile) {
        try {
            File file = File.createTempFile("facebook", ".json");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(profile.getBytes(StandardCharsets.UTF_8));
            }
            System.setProperty(com.facebook.ProfileSource.PROPERTY, file.getAbsolutePath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the backend replacement as another person's app would; returns the answer's text. */
    public static String call(String method, String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(method + " " + path, 200, c.getResponseCode());
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The push the server sends to {@code to} for its notification {@code id} (API.md): open by
     * accion, title, mensaje, user_s, and the sender as JSON text under origin ("with" for cheers),
     * all from the server's own notification list.
     */
    public static java.util.Map<String, String> pushFor(String to, String id) {
        com.google.gson.JsonObject page = new com.google.gson.JsonParser().parse(call("GET", "list_notification/" + to, null))
                .getAsJsonArray().get(0).getAsJsonObject();
        for (com.google.gson.JsonElement e : page.getAsJsonArray("items")) {
            com.google.gson.JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsString().equals(id)) {
                String accion = n.get("accion").getAsString();
                com.google.gson.JsonObject sender = new com.google.gson.JsonObject();
                for (String key : new String[]{"senderID", "senderName", "senderPicture"}) {
                    sender.add(key, n.get(key));
                }
                sender.addProperty("idnotificacion", id);
                java.util.Map<String, String> data = new java.util.HashMap<>();
                data.put("open", accion.equals("SHOT") ? "shotView" : accion.equals("CHEERS") ? "cheers" : "messageDetails");
                data.put("title", accion);
                data.put("mensaje", n.get("mensaje").getAsString());
                data.put("user_s", to);
                data.put(accion.equals("CHEERS") ? "with" : "origin", sender.toString());
                return data;
            }
        }
        throw new AssertionError("no notification " + id + " for " + to);
    }

    /**
     * Delivers a push data message to the service the manifest registers for push messages and
     * returns the notification the app posted for it, or null when it posted none.
     */
    public static android.app.Notification deliverPush(java.util.Map<String, String> data) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (java.util.Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        org.robolectric.shadows.ShadowNotificationManager notifications = Shadows.shadowOf(
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        java.util.List<android.app.Notification> before = new java.util.ArrayList<>(notifications.getAllNotifications());
        try {
            Class<? extends android.app.Service> type = Class.forName(app.getPackageManager()
                    .resolveService(message, 0).serviceInfo.name).asSubclass(android.app.Service.class);
            Robolectric.buildService(type, message).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (android.app.Notification posted : notifications.getAllNotifications()) {
            if (!before.contains(posted)) {
                return posted;
            }
        }
        return null;
    }

    /** Whether the latest dialog is showing with this message. */
    public static boolean dialogSays(String message) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && message.equals(String.valueOf(Shadows.shadowOf(dialog).getMessage()));
    }

    /**
     * Runs the action with the HTTP clients built meanwhile (those of the Retrofit calls it
     * starts) sending through a closed port: their requests fail as with no network.
     */
    public static void unreachable(Runnable action) {
        java.net.ProxySelector normal = java.net.ProxySelector.getDefault();
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        java.net.Proxy closed = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                new java.net.InetSocketAddress("127.0.0.1", closedPort));
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(closed);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            java.net.ProxySelector.setDefault(normal);
        }
    }

    /** Drops the screens started so far (e.g. Home's permission request), so the next one is ours. */
    public static void dropStarted(Activity from) {
        while (Shadows.shadowOf(from).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Fails when a screen was started from {@code from} (permission requests aside). */
    public static void assertNoScreenStarted(Activity from) {
        Intent started;
        while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            org.junit.Assert.assertNull("no screen started", started.getComponent());
        }
    }
}
