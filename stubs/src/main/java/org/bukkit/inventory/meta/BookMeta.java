// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookMeta extends ItemMeta {
    String title;
    String author;
    List<String> pages = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void addPage(String... add) {
        pages.addAll(Arrays.asList(add));
    }

    public String getPage(int page) {
        return pages.get(page - 1);
    }

    public void setPage(int page, String text) {
        pages.set(page - 1, text);
    }

    @Override
    public BookMeta clone() {
        BookMeta meta = (BookMeta) super.clone();
        meta.pages = new ArrayList<>(pages);
        return meta;
    }

    @Override
    public String toString() {
        return super.toString() + (title == null ? "" : " " + title + " by " + author) + " pages " + pages;
    }
}
