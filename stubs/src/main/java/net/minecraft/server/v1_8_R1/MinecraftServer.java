// Stand-in for the 1.8 server internals: holds the MOTD.
package net.minecraft.server.v1_8_R1;

public class MinecraftServer {
    static final MinecraftServer server = new MinecraftServer();
    String motd;

    public static MinecraftServer getServer() {
        return server;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }
}
