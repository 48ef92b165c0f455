// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    WRITTEN_BOOK, VINE, SKULL_ITEM, BOOK_AND_QUILL
}
