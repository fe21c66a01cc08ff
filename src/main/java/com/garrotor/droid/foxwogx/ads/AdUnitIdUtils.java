/*
 * Builds a Google ad unit path of the form /account/slug from a template held in app resources.
 * ###module### takes a partner module id, ###catN### takes the name of level N in the chain of
 * display blocks from the root, and ###cat(start,delim,end)### joins a range of those names. The
 * result is cut at the first "//", lower-cased and run through regex replace rules, and then the
 * account prefix is added. A bad account, block, template or rule raises IllegalArgumentException,
 * which the adapters turn into a failed load.
 */
package com.garrotor.droid.foxwogx.ads;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.AppResources;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdUnitIdUtils {

    /**
     * Generates AdUnitID to be used in Google Ads configuration
     * @param accountId The account ID
     * @param currentBlock The current DisplayBlock
     * @param contentItem The ContentItem
     * @return Generated AdUnitID
     * @throws IllegalArgumentException
     */
    public static String generateAdUnitId(String accountId, DisplayBlock currentBlock, ContentItem contentItem) {

        if (accountId == null || accountId.length() == 0) {
            throw new IllegalArgumentException("Invalid Account ID.");
        }

        if (currentBlock == null) {
            throw new IllegalArgumentException("Invalid DisplayBlock.");
        }

        // An empty gad_slug_template resource means no template is set, and generation stops.
        String slugTemplate = AppResources.getStringResource("gad_slug_template", "");
        if (slugTemplate.length() == 0) {
            throw new IllegalArgumentException("Slug template not set.");
        }

        AppLogger log = VerveApplication.getInstance().getLogger();
        log.logDebugMessage("GoogleAdUtils-generateAdUnitId", "[Google ads] Generating AdUnitID from slug template: " + slugTemplate);

        // Rules are "regex replacement" pairs separated by commas. By default every character
        // outside a-z and 0-9 becomes an underscore, and then runs of whitespace become a hyphen.
        String characterReplace = AppResources.getStringResource("gad_char_replace", "");
        if (characterReplace.length() == 0) {
            characterReplace = "[^a-z0-9] _, [\\t\\n\\s]+ -";
        }

        Map<Integer, DisplayBlock> displayBlockMap = VerveApplication.getInstance().getConfigManager().getDisplayBlockMap();

        DisplayBlock block = currentBlock;

        // For search and contentlookup blocks with an item, the first block in the map's iteration
        // order whose partner module id matches the item's replaces the current block. With no
        // match the current block is kept.
        if (contentItem != null && (block.getType().equals("search") || block.getType().equals("contentlookup"))) {
            for (DisplayBlock db : displayBlockMap.values()) {
                if (db.getPartnerModuleId() == contentItem.getPartnerModuleId()) {
                    block = db;
                    break;
                }
            }
        }

        //saving visited DisplayBlock-s
        List<DisplayBlock> hierarchy = new ArrayList<>();
        // Each parent found by id is inserted at the front, so index 0 is the root and the last
        // entry is the block itself. The walk stops at the first parent id that has no map entry.
        // For example, Football under Sports under Home gives [Home, Sports, Football].
        DisplayBlock current = block;
        while (current != null) {
            hierarchy.add(0, current);
            current = displayBlockMap.get(current.getParentDbId());
        }

        //### module ###  -  partner module ID
        int partnerModuleID;
        // The item's partner module id takes priority over the block's whenever an item is given.
        if (contentItem != null) {
            partnerModuleID = contentItem.getPartnerModuleId();
        } else {
            partnerModuleID = block.getPartnerModuleId();
        }

        slugTemplate = slugTemplate.replaceAll("(?i)###module###", String.valueOf(partnerModuleID));

        //### cat\([0-9]+\)### or ### cat\([0-9]+\)### or cat(0-9) - can have multiple occurrences

        StringBuffer sb = new StringBuffer();
        // Digits must follow "cat" directly, so a form with parentheses is not matched here.
        Pattern p = Pattern.compile("###cat([0-9]+)###", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(slugTemplate);

        while (m.find()) {
            if (m.groupCount() == 0) {
                throw new IllegalArgumentException("Invalit slug template. Not enough ranges in current match: " + m.group());
            }

            int level;
            try {
                // A run of digits too long for an int fails to parse and becomes an
                // IllegalArgumentException.
                level = Integer.parseInt(m.group(1));
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalit slug template. Invalid value in current match: " + m.group());
            }

            String replacement = "";
            // A level out of range gives an empty replacement and a warning, not an error. With
            // [Home, Sports, Football], ###cat1### becomes Sports and ###cat5### becomes empty.
            if (level >= 0 && level < hierarchy.size()) {
                replacement = hierarchy.get(level).getName();
            } else {
                log.logWarningMessage("GoogleAdUtils-generateAdUnitId", "[Google ads] Category level exceeds hierarchy size in current match: " + m.group());
            }

            // quoteReplacement keeps a $ or \ in a block name from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        m.appendTail(sb);
        slugTemplate = sb.toString();

        //### cat(0,-) ### or ### cat(1,1) ###  - can have multiple occurrences
        sb = new StringBuffer();
        // The delimiter may be quoted or empty but cannot contain a quote or a comma.
        p = Pattern.compile("###cat\\(\\s*([0-9]+)\\s*,\\s*['\"]?([^'\",]*)['\"]?\\s*(?:,\\s*([0-9]*)\\s*)?\\)###", Pattern.CASE_INSENSITIVE);
        m = p.matcher(slugTemplate);

        while (m.find()) {
            if (m.groupCount() < 2) {
                throw new IllegalArgumentException("Invalit slug template. Not enough ranges in current match: " + m.group());
            }

            String delimiter = m.group(2);

            int startLevel;
            try {
                startLevel = Integer.parseInt(m.group(1));
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalit slug template. Invalid value in current match: " + m.group());
            }

            // A missing or empty end leaves group 3 null or blank. parseInt then throws, and -1 is
            // kept to mean the last level.
            int endLevel = -1;
            if (m.groupCount() >= 3) {
                try {
                    endLevel = Integer.parseInt(m.group(3));
                } catch (NumberFormatException nfe) {
                    endLevel = -1;
                }
            }

            String replacement = "";
            if (startLevel >= 0 && startLevel < hierarchy.size()) {
                // An end past the chain is clamped to the last level, and an end below the start
                // yields an empty string. With [Home, Sports, Football], ###cat(0,'/')### gives
                // Home/Sports/Football and ###cat(1,-,1)### gives Sports.
                if (endLevel < 0 || endLevel >= hierarchy.size()) {
                    endLevel = hierarchy.size() - 1;
                }

                StringBuilder joinedNames = new StringBuilder();
                for (int level = startLevel; level <= endLevel; ++level) {
                    joinedNames.append(hierarchy.get(level).getName());
                    if (level != endLevel) {
                        joinedNames.append(delimiter);
                    }
                }

                replacement = joinedNames.toString();
            } else {
                log.logWarningMessage("GoogleAdUtils-generateAdUnitId", "[Google ads] Category start level exceeds hierarchy size in current match: " + m.group());
            }

            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        m.appendTail(sb);
        String finalAdUnitID = sb.toString();

        // Everything from the first "//" on is dropped, so "news/sport//x" becomes "news/sport".
        int pos = finalAdUnitID.indexOf("//");
        if (pos >= 0) {
            finalAdUnitID = finalAdUnitID.substring(0, pos);
        }

        // The rules run after substitution, so they also apply to block names. With the defaults,
        // "Home/Sports" becomes "home_sports".
        finalAdUnitID = replaceCharacters(finalAdUnitID, characterReplace);

        // With account 1234, the example becomes /1234/home_sports.
        finalAdUnitID = String.format("/%s/%s", accountId, finalAdUnitID);

        log.logDebugMessage("GoogleAdUtils-generateAdUnitId", "[Google ads] AdUnitID: " + finalAdUnitID);

        return finalAdUnitID;
    }

    /*
     * Applies comma-separated "regex replacement" rules to the lower-cased slug.
     */
    private static String replaceCharacters(String slug, String rules) {

        String textString = slug.toLowerCase();
        // Commas with any whitespace around them separate rules, and a single space separates the
        // regex from its replacement.
        String[] rulesArray = rules.split("\\s*,\\s*");

        for (String rule : rulesArray) {
            String[] strings = rule.split(" ");

            // Exactly one space is allowed, so neither part can contain a space. An empty
            // replacement is rejected because split drops the trailing empty part.
            if (strings.length != 2) {
                throw new IllegalArgumentException("Invalid character replace rule: " + rules);
            }

            String rgx = strings[0];
            String rpl = strings[1];

            try {
                // Rules apply in order, each to the previous output, and $ in a replacement refers
                // to a group.
                textString = textString.replaceAll(rgx, rpl);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid character replace rule: " + rules);
            }
        }

        return textString;
    }
}
