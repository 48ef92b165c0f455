/*
 * Replaces text face codes with configured replacement strings in chat, sign lines, writable books
 * and the server MOTD, using the plugin config, where each face code is a key whose value is its
 * replacement. onEnable builds three shared inventories (a face picker, a random-unlock menu and
 * an update list) and a written book listing the faces, and the event handlers later tell these
 * menus apart by comparing against those fields. Faces listed under FacesWPerms need a
 * "smileys.<face>" permission, which players can get through Vault by buying it or by a random
 * draw. The update list is filled from a downloaded text file, and clicking one of its entries
 * downloads the file named in that entry's lore.
 */
package smileys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_8_R1.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Smileys extends JavaPlugin implements Listener {
    /**
     * Filled with default codes only when the config has no "Faces" list; after that the config
     * list is always read directly, never this field.
     */
    List<String> Faces = new ArrayList();
    /**
     * Stays empty and is only used to write an empty default "FacesWPerms" list.
     */
    List<String> FacesWPerms = new ArrayList();
    /**
     * Scratch lore lists: each is filled, handed to setLore, then cleared so the next item starts
     * from an empty list.
     */
    List<String> lore = new ArrayList();
    List<String> qlore = new ArrayList();
    List<String> updates = new ArrayList();
    List<String> updatename = new ArrayList();
    List<String> updatelore = new ArrayList();
    List<String> caseignore = new ArrayList();
    Inventory inv ;
    static Inventory randominv;
    Inventory updatei;
    Random rand = new Random();
    String tface = "";
    String face = "";
    String text;
    String update;
    /**
     * Compared against the trailing version token of each update entry; any entry with a higher
     * number marks an update as available.
     */
    Double version = 2.0;
    File file;
    /**
     * Scratch arrays from parsing the update text: linetemp holds the entries, temp the
     * space-separated tokens of one entry.
     */
    String[] temp;
    String[] linetemp;
    /**
     * Book paging: page counts the pages created so far (1-based), while cpage is the page the
     * current face code is appended to.
     */
    int page = 1;
    int cpage = 1;
    int randnum = 0;
    ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
    ItemStack updateitem = new ItemStack(Material.VINE);
    ItemStack question = new ItemStack(Material.SKULL_ITEM);
    Boolean updateavailible = false;
    PrintWriter writer;
    URL url;
    FileInputStream fis;
    /**
     * Stay null unless Vault is enabled and provides the service; the buy command and the random
     * draw call into them.
     */
    public static Economy economy = null;
    public static Permission permission = null;
    
    /**
     * Looks up the economy provider registered with the services manager and returns whether one
     * was found; onEnable ignores the result.
     */
    private boolean setupEconomy()
    {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }
    private boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
    
    //This handles registering the server stuff and config stuff
    @Override
    public void onEnable() {
        if (getServer().getPluginManager().isPluginEnabled("Vault")) {
            setupEconomy();
            setupPermissions();
        }
        
        // Registers this object as a listener so its @EventHandler methods receive events.
        getServer().getPluginManager().registerEvents(this, this);
        
        getDataFolder().mkdirs();
        try {
            // If the download or open fails, fis stays null, update stays null and the update menu
            // is left empty.
            downloadFile("http://smileys-updates.example:8080/files/plugins/smileys/update.txt", "plugins/Smileys/update.txt");
            fis = new FileInputStream("plugins/Smileys/update.txt");
        } catch (IOException ex) {
            Logger.getLogger(Smileys.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if (fis != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            try {
                // Only the first line is read; all entries are on that line, separated by "|".
                update = in.readLine();
                in.close();
            } catch (IOException ex) {
                Logger.getLogger(Smileys.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        updatei = Bukkit.createInventory(null, 9, "SmileysUpdate");
        // Each entry is space-separated: token 0 becomes the item's lore (the download source),
        // token 1 its display name, and the last token is the version. Example: entry "a b v2.1"
        // gives lore "a", name "b", and 2.1 > 2.0 sets updateavailible.
        linetemp = update == null ? new String[0] : update.split("\\|");
        for (String s : linetemp) {
            temp = s.split(" ");
            ItemMeta im = updateitem.getItemMeta();
            updatelore.add(temp[0]);
            im.setDisplayName(temp[1]);
            im.setLore(updatelore);
            updateitem.setItemMeta(im);
            updatei.addItem(updateitem);
            updatelore.clear();
            if (Double.parseDouble(temp[temp.length-1].replace("v", "")) > version ) {
                updateavailible = true;
            }
            
        }
        
        // All nine slots get the same "???" skull, so a click on any slot triggers a draw.
        randominv = Bukkit.createInventory(null, 9, "RandomSmileys");
        ItemMeta questionm = question.getItemMeta();
        questionm.setDisplayName("???");
        qlore.add("I wonder waht smiley i shall get");
        questionm.setLore(qlore);
        question.setItemMeta(questionm);
        randominv.setItem(1, question);
        randominv.setItem(2, question);
        randominv.setItem(3, question);
        randominv.setItem(4, question);
        randominv.setItem(5, question);
        randominv.setItem(6, question);
        randominv.setItem(7, question);
        randominv.setItem(8, question);
        randominv.setItem(0, question);
        
        BookMeta bm = (BookMeta) book.getItemMeta();
        bm.setTitle("Smileys");
        bm.setAuthor("Smileys Inc.");
        
        // Six rows of nine slots; faces are placed in order into the first empty slot.
        inv = Bukkit.createInventory(null, 54, "Faces");
        getConfig().options().header("If you mess something up, remove that section and it will be regenerated, to add something, read where you downloaded from");
        this.saveConfig();

        // Each default is written only when its key is missing, so values a user has edited
        // survive restarts.
        if (!getConfig().contains(":)")) {
            getConfig().set(":)", "☺");
            this.saveConfig();
        }
        if (!getConfig().contains(":D")) {
            getConfig().set(":D", ":D");
            this.saveConfig();
        }
        if (!getConfig().contains(":(")) {
            getConfig().set(":(", "☹");
            this.saveConfig();
        }
        if (!getConfig().contains(":'(")) {
            getConfig().set(":'(", ":'(");
            this.saveConfig();
        }
        //Per-face flags for case-insensitive matching
        if (!getConfig().contains(":)ci")) {
            getConfig().set(":)ci", false);
            this.saveConfig();
        }
        if (!getConfig().contains(":(ci")) {
            getConfig().set(":(ci", true);
            this.saveConfig();
        }
        if (!getConfig().contains(":'(ci")) {
            getConfig().set(":'(ci", true);
            this.saveConfig();
        }
        
        if(!getConfig().contains("Faces"))
        {
            Faces.add(":)");
            Faces.add(":D");
            Faces.add(":(");
            Faces.add(":'(");
            getConfig().set("Faces", Faces);
            this.saveConfig();
        }
        if (!getConfig().contains("FacesWPerms"))
        {
            getConfig().set("FacesWPerms", FacesWPerms);
            this.saveConfig();
        }
        
        // For each configured code, adds a skull named after the code, with its replacement as
        // lore, to the picker. It also appends the code to the book.
        for(Object o : getConfig().getList("Faces")) {
            String s = String.valueOf(o);
            ItemStack cface = new ItemStack(Material.SKULL_ITEM);
            ItemMeta im = cface.getItemMeta();
            im.setDisplayName(s);
            lore.add(getConfig().getString(s));
            im.setLore(lore);
            cface.setItemMeta(im);
            inv.setItem(inv.firstEmpty(), cface);
            lore.clear();
            // Book pages are 1-based, so page 1 must exist before getPage(1) is called.
            if (bm.getPageCount() < 1) {
                bm.addPage("");
            }
            // A new page is started once the current one reaches 250 characters, but this face
            // still goes onto the old page. Example: page 1 at 252 chars adds page 2 and appends "
            // :)" to page 1 (255 chars), and cpage then moves to 2 for the next face.
            text = bm.getPage(cpage);
            if (text.length() >= 250) {
                bm.addPage("");
                page++;
            }
            text += " " + s;
            bm.setPage(cpage, text);
            // The meta is stored on the book after every face, so the finished book holds all
            // pages.
            book.setItemMeta(bm);
            cpage = page;
        }
        // The MOTD uses the permission-free overload because there is no player to check.
        MinecraftServer.getServer().setMotd(changeToCorrect(this.getServer().getMotd()));
    }
    //Downloads the file at the given link to the given path
    public static void downloadFile(String link, String directory) throws IOException {
        // Copies the stream in 2048-byte chunks until read returns -1, creating or overwriting the
        // target file.
        URL url = new URL(link);
        InputStream is = url.openStream();
        OutputStream os = new FileOutputStream(directory);
        byte[] b = new byte[2048];
        int length;

        while ((length = is.read(b)) != -1) {
            os.write(b, 0, length);
        }
        is.close();
        os.close();
    }
    //This is were all the commands go.
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        Player p = (Player)sender;
        if (cmd.getName().equalsIgnoreCase("smiley")) {
            // With no arguments, opens the picker and adds another copy of the face book to the
            // player's inventory each time.
            if(args.length < 1)
            {
                p.openInventory(inv);
                p.getInventory().addItem(book);
            }
            //Hey, look, a /smiley buy (smiley)
            if(args.length == 2) {
                if (args[0].equalsIgnoreCase("buy")) {
                    // The same message covers both faces that are not permission-gated and faces
                    // the player already owns.
                    if (!getConfig().getList("FacesWPerms").contains(args[1]) || p.hasPermission("smileys."+ args[1])) {
                        p.sendMessage("That face does not exist, or you already have it");
                    } else {
                        // The price is read from the "<face>Price" key. Example: balance 100,
                        // price 50 withdraws 50 and grants "smileys.<face>". A missing key reads
                        // as 0 through getInt.
                        if (economy.getBalance(p) >= getConfig().getInt(args[1] + "Price")) {
                            
                            economy.withdrawPlayer(p, getConfig().getInt(args[1] + "Price"));
                            permission.playerAdd(p, "smileys." + args[1]);
                        } else {
                            p.sendMessage("You do not have enough money to buy this face!");
                        }
                    }
                }
            } 
            else if (args.length == 1) {
                // Each subcommand needs its own permission; unknown or unpermitted arguments do
                // nothing, and the method always returns true, so no usage text is shown.
                if (args[0].equalsIgnoreCase("update") && p.hasPermission("smileys.update")) {
                    p.openInventory(updatei);
                }
                if (args[0].equalsIgnoreCase("random") && p.hasPermission("smileys.random")) {
                    p.openInventory(randominv);
                }
            }
        }
        return true;
    }
    @Override
    public void onDisable() {}

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) throws IOException {
        Player p = (Player) e.getWhoClicked();
        // Ignores clicks outside any inventory, on empty slots, or on items without meta, since
        // the branches below read the display name.
        if (e.getClickedInventory() == null || e.getCurrentItem() == null || e.getCurrentItem().getItemMeta() == null) {
            return;
        }
        // Cancelling keeps the skull from being taken out of the shared menu.
        if (e.getClickedInventory().equals(inv)) {
            e.setCancelled(true);
            // The item's display name is the face code. A gated face is chatted as its replacement
            // only with permission, otherwise as the raw code. Ungated faces always chat the
            // replacement.
            if (getConfig().getList("FacesWPerms").contains(e.getCurrentItem().getItemMeta().getDisplayName())) {
                if(p.hasPermission("smileys."+ e.getCurrentItem().getItemMeta().getDisplayName())) {
                    p.chat(getConfig().getString(e.getCurrentItem().getItemMeta().getDisplayName()));
                } else {
                    p.chat(e.getCurrentItem().getItemMeta().getDisplayName());
                    p.sendMessage(ChatColor.RED + "LOL U TRIED TO GET PAST THE PERMISSION MAN?");
                }
            } else {
                p.chat(getConfig().getString(e.getCurrentItem().getItemMeta().getDisplayName()));
            }
            p.closeInventory();
        }
        else if(e.getClickedInventory().equals(randominv)) {
            e.setCancelled(true);
            // Picks a uniform index into FacesWPerms, for example nextInt(3) gives 0 to 2 for
            // three gated faces. Drawing a face already owned grants nothing.
            if (!getConfig().getList("FacesWPerms").isEmpty()) {
                randnum = rand.nextInt(getConfig().getList("FacesWPerms").size());
                if (p.hasPermission("smileys."+getConfig().getList("FacesWPerms").get(randnum))) {
                    p.closeInventory();
                    p.sendMessage("Sorry, you already have that smiley, try again next time");
                } else {
                    p.closeInventory();
                    permission.playerAdd(p, "smileys."+getConfig().getList("FacesWPerms").get(randnum));
                }
            }
            else {
                p.closeInventory();
            }
        }
        else if(e.getClickedInventory().equals(updatei)) {
            e.setCancelled(true);
            p.closeInventory();
            downloadFile(e.getCurrentItem().getItemMeta().getLore().get(0), "plugins/Smileys.jar");
            p.sendMessage("Version downloaded! Reload/Restart the server");
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        e.getPlayer().sendMessage("1");
        if (e.getPlayer().isOp()) {
            e.getPlayer().sendMessage("2");
            // updateavailible is computed once in onEnable, so only operators joining after
            // startup are told.
            if (updateavailible) {
               e.getPlayer().sendMessage("An update is availible for smileys, download it now with /smiley update");
               e.getPlayer().sendMessage("An update is availible for smileys, download it now with /smiley update");
            }
        }
    }
    @EventHandler
    public void onPlayerChat(PlayerChatEvent e) throws FileNotFoundException {
        Player p = e.getPlayer();
        // Rewrites the message with permission checks before it is broadcast.
        e.setMessage(changeToCorrect(p, e.getMessage()));
    }
    @EventHandler
    public void onSignEdit(SignChangeEvent e) {
        Player p = e.getPlayer();
        // Each of the four lines is converted separately, so a code split across two lines is not
        // replaced.
        e.setLine(0, changeToCorrect(p, e.getLine(0)));
        e.setLine(1, changeToCorrect(p, e.getLine(1)));
        e.setLine(2, changeToCorrect(p, e.getLine(2)));
        e.setLine(3, changeToCorrect(p, e.getLine(3)));
    }
    
    //When a book is in someone's hand
    @EventHandler
    public void onBookEdit(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Only right-clicks while holding a writable book are handled; every page, indexed 1 to
        // pageCount, is rewritten on a copy of the held item.
        if ((e.getAction().equals(Action.RIGHT_CLICK_AIR)) || (e.getAction().equals(Action.RIGHT_CLICK_BLOCK))) {
            if (p.getItemInHand().getType().equals(Material.BOOK_AND_QUILL)) {
                ItemStack is = new ItemStack(p.getItemInHand());
                BookMeta bm = (BookMeta) is.getItemMeta();
                for (int i = 1; i < bm.getPageCount() + 1; i++) {
                        bm.setPage(i, changeToCorrect(p, bm.getPage(i)));
                        is.setItemMeta(bm);
                        // The hand item is replaced after each page, so it always holds the pages
                        // converted so far.
                        p.setItemInHand(is);
                }
            }
        }
    }
    
    //The real brains behind this plugin, and the actual changer of the text
    /**
     * Checks for smileys with permissions working
     */
    public String changeToCorrect(Player p, String line) {
        // The full pass over all faces is repeated once per face in the list. A face is applied
        // only when it is not gated or the player holds "smileys.<face>". The shared face field is
        // overwritten on every step.
        for (int i = 0; i < getConfig().getList("Faces").size(); i++) {
            for (Object s : getConfig().getList("Faces")) {
                face = String.valueOf(s);
                if (!getConfig().getList("FacesWPerms").contains(face) || (p.hasPermission("smileys."+face))) {
                    if(getConfig().contains(face + "ci")) {
                        if (getConfig().getBoolean(face + "ci")) {
                            // Pattern.quote makes "(" and ")" in codes literal, quoteReplacement
                            // keeps "$" or "\" in the replacement from being read as group
                            // references, and "(?i)" ignores case.
                            line = line.replaceAll("(?i)"+Pattern.quote(face), java.util.regex.Matcher.quoteReplacement(getConfig().getString(face)));
                        } else {
                            // A ci value of false means an exact, case-sensitive literal
                            // replacement.
                            line = line.replace(face, getConfig().getString(face));
                        }
                        if (i > getConfig().getList("Faces").size()) {
                            return line;
                        }
                    } else {
                        // Faces without a ci key are replaced literally and case-sensitively.
                        line = line.replace(face, getConfig().getString(face));
                    }
                }
            }
        }
        return line;
    }
    
    /**
     * Doesn't check for permissions. Used for autoapplying
     */
    public String changeToCorrect(String line) {
        // A full replacement pass over all faces runs only when the line contains the i-th code,
        // so a line with no codes comes back unchanged. There is no permission check here.
        for (int i = 0; i < getConfig().getList("Faces").size(); i++) {
            if (line.contains(String.valueOf(getConfig().getList("Faces").get(i)))) {
                for (Object s : getConfig().getList("Faces")) {
                    face = String.valueOf(s);
                    line = line.replace(face, getConfig().getString(face));
                    if (i > getConfig().getList("Faces").size()) {
                        return line;
                    }
                }
            }
        }
        return line;
    }
}
