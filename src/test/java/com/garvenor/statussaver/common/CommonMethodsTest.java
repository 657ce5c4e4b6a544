/*
 * Runs as plain JUnit without Robolectric, on one shared CommonMethods. It pins how notification
 * titles split into a sender, a group flag and a group text, and how phone numbers are trimmed,
 * converted to a country form and mapped to a region.
 */
package com.garvenor.statussaver.common;

import com.garvenor.statussaver.entity.ChatEntity;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The name and number rules behind capture, reply and direct chat.
 */
public class CommonMethodsTest {
    private final CommonMethods c = new CommonMethods();

    @Test
    public void trimDetails() {
        // With "Name: text", the name comes before the colon and the text after it, flagged "Y". A
        // one-letter text such as "k" gets no flag, while "ok" does.
        ChatEntity colon = c.trimDetails("Bob: ok");
        assertEquals("Bob", colon.getOriginalName());
        assertEquals("Y", colon.getGroupFlag());
        assertEquals("ok", colon.getGroupText());
        assertNull(c.trimDetails("Bob: k").getGroupFlag());

        // The "@" form is read the other way round: the part after "@" becomes the name and the
        // part before it the group text.
        ChatEntity at = c.trimDetails("Alice @ Family");
        assertEquals("Family", at.getOriginalName());
        assertEquals("Y", at.getGroupFlag());
        assertEquals("Alice", at.getGroupText());

        // A bracketed suffix is cut from the name, and this form gets no group flag even though it
        // has a colon.
        ChatEntity paren = c.trimDetails("Ann (work): hi there");
        assertEquals("Ann", paren.getOriginalName());
        assertNull(paren.getGroupFlag());
    }

    @Test
    public void trimNumber() {
        // Spaces, brackets, dashes, "#" signs and a leading 0 are all dropped, so "0 (98)
        // 765-4321" becomes "987654321".
        assertEquals("987654321", c.trimNumber("0 (98) 765-4321"));
        assertEquals("123", c.trimNumber("#123#"));
    }

    @Test
    public void convertNumberForWhatsapp() {
        // A leading "+" and spaces are stripped. A leading 0 is replaced by 91, so "098765"
        // becomes "9198765".
        assertEquals("44207946", c.convertNumberForWhatsapp("+44 20 7946"));
        assertEquals("9198765", c.convertNumberForWhatsapp("098765"));
    }

    @Test
    public void getRegionCode() {
        // Results take the form "Country,+code". The code may come with or without "+", and an
        // unknown code gives "".
        assertEquals("United Kingdom,+44", c.getRegionCode("44"));
        assertEquals("India,+91", c.getRegionCode("+91"));
        assertEquals("United States,+1", c.getRegionCode("1"));
        assertEquals("", c.getRegionCode("999"));
    }

    @Test
    public void getRegionCodeGivesTheMainCountryOfASharedCode() {
        // Codes shared by several regions map to a single main country rather than the first
        // match.
        assertEquals("Italy,+39", c.getRegionCode("39"));
        assertEquals("Australia,+61", c.getRegionCode("61"));
    }
}
