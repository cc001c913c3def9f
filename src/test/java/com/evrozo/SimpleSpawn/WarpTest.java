/*
 * Tests /warp with its countdown, cooldown, cancelling and refusals, then /warps, and the
 * /simplewarp subcommands, also under their alias /sw, with their effect on warps.yml and
 * warpconfig.yml. Each test begins with a warp named shop at 10 70 -5, set by the operator Steve,
 * who is then moved away; Alex has no permissions. Settings are changed on disk and read through
 * /simplewarp reload.
 */
package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarpTest extends ServerTest {
    /**
     * Printed when a player lands at shop.
     */
    private static final String TO_SHOP = "teleported to world 10.0 70.0 -5.0";

    @BeforeEach
    void shop() {
        run("join Steve", "op Steve", "move Steve 10 70 -5", "Steve /simplewarp setwarp shop", "move Steve 0 64 0", "join Alex");
        said();
    }

    @Test
    void warpCountsDownThenTeleportsThenCoolsDown() throws Exception {
        // Written as Shop: the name is matched regardless of case, and the replies use the
        // lowercase name.
        run("Alex /warp Shop");
        assertSaid("[Alex] §7Warping in 5 seconds.", "[Alex] §e5...", "[Alex actionbar] §f§eWarping in 5 seconds...");
        run("wait 4");
        assertNotSaid(TO_SHOP);
        // Two more seconds after the four cover the five-second countdown with room to spare.
        run("wait 2");
        assertSaid("[Alex] " + TO_SHOP, "[Alex] §aWarped to shop.", "[Alex actionbar] §f§aWarped to shop",
                "[world] particle END_ROD x50");

        // Right after arriving, the 15-second warp cooldown refuses Alex in both chat and the
        // action bar.
        run("Alex /warp shop");
        assertSaid("[Alex] §cYou must wait 15 seconds before warping again.", "[Alex actionbar] §f§cWait 15 seconds");

        set("warpconfig.yml", "on_teleport.chat-send-custom-message", true);
        set("warpconfig.yml", "on_teleport.actionbar-send-custom-message", true);
        // Steve warps here because he has no cooldown running; with both custom-message options
        // on, the arrival text is the custom one.
        run("Steve /simplewarp reload", "Steve /warp shop", "wait 6");
        assertSaid("[Steve] §aYou arrived at shop.", "[Steve actionbar] §f§aArrived at shop");
    }

    @Test
    void movingOrTakingDamageCancelsTheWarp() {
        // Unlike the spawn countdown, damage cancels a warp without any option being set.
        run("Alex /warp shop", "move Alex 2 64 0", "wait 6");
        assertSaid("Warp cancelled because you moved.", "[world] sound BLOCK_ANVIL_DESTROY");
        assertNotSaid(TO_SHOP);

        run("Alex /warp shop", "damage Alex", "wait 6");
        assertSaid("Warp cancelled because you took damage.");
        assertNotSaid(TO_SHOP);
    }

    @Test
    void lockedWarpsAndBlacklistedWorldsAreRefused() throws Exception {
        // The lock is checked when /warp is run, so the refusal comes without any wait.
        run("Steve /simplewarp lockwarp shop", "Alex /warp shop");
        assertSaid("[Alex] §cWarp shop is locked.");

        set("warpconfig.yml", "world-blacklist.enabled", true);
        set("warpconfig.yml", "world-blacklist.blacklist-worlds", List.of("world_nether"));
        // shop is unlocked first so that only the blacklist can explain the refusal.
        run("Steve /simplewarp unlockwarp shop", "Steve /simplewarp reload", "move Alex 0 64 0 world_nether", "Alex /warp shop", "wait 6");
        assertSaid("[Alex] §cYou cannot warp from this world.", "[Alex actionbar] §f§cWarping is blocked in this world");
        assertNotSaid(TO_SHOP);
    }

    @Test
    void warpMistakesAndNameCompletion() {
        // The console's /warp is refused, and tab completion lists names alphabetically, mine
        // before shop.
        run("Alex /warp", "Alex /warp nowhere", "/warp shop", "Steve /simplewarp setwarp mine", "tab Alex /warp ");
        assertSaid("[Alex] §cUsage: /warp <name>", "[Alex] §cWarp nowhere does not exist.",
                "[console] §cOnly players can use this command.", "[Alex tab] mine, shop");
    }

    @Test
    void warpsListsTheWarpsOrSaysThereAreNone() {
        run("Steve /simplewarp lockwarp shop", "Steve /simplewarp setwarp mine");
        said();
        run("Alex /warps");
        // A locked warp stays in the list, shown in red and marked locked.
        assertEquals(List.of("[Alex] §7Warps:", "[Alex] §a- mine", "[Alex] §c- shop (locked)"), said());

        run("Steve /simplewarp delwarp shop", "Steve /simplewarp delwarp mine", "Alex /warps");
        assertSaid("[Alex] §cThere are no warps.");
    }

    @Test
    void setwarpRenamewarpAndDelwarpChangeWarpsYml() {
        assertEquals("world", yaml("warps.yml").getString("warps.shop.world"));
        // Steve's repeated setwarp shop is refused and leaves the stored warp as it was; Alex
        // lacks permission and the console is not a player.
        run("Steve /simplewarp setwarp shop", "Alex /sw setwarp home", "/sw setwarp home");
        assertSaid("[Steve] §cWarp shop already exists.", "[Alex] §cYou do not have permission to do that.",
                "[console] §cOnly players can use this command.");

        run("Steve /sw renamewarp shop market");
        assertSaid("[Steve] §aWarp shop has been renamed to market.");
        // Renaming moves the entry: the old key is gone and the new one keeps the coordinates, x
        // 10.
        assertFalse(yaml("warps.yml").contains("warps.shop"));
        assertEquals(10.0, yaml("warps.yml").getDouble("warps.market.x"));

        run("Steve /sw delwarp market", "Steve /sw delwarp market", "Steve /sw renamewarp", "Steve /sw fly");
        assertSaid("[Steve] §aWarp market has been deleted.", "[Steve] §cWarp market does not exist.",
                "[Steve] §cUsage: /simplewarp renamewarp <old> <new>", "[Steve] §cUnknown command. Use /simplewarp help.");
        assertFalse(yaml("warps.yml").contains("warps.market"));
    }

    @Test
    void lockwarpAndUnlockwarpSayWhenAlreadyDone() {
        // Each lock and unlock runs twice; the second call reports that nothing changed.
        run("Steve /sw lockwarp shop", "Steve /sw lockwarp shop");
        assertSaid("[Steve] §cWarp shop is locked.", "[Steve] §cWarp shop is already locked.");
        assertTrue(yaml("warps.yml").getBoolean("warps.shop.locked"));

        run("Steve /sw unlockwarp shop", "Steve /sw unlockwarp shop");
        assertSaid("[Steve] §aWarp shop is unlocked.", "[Steve] §cWarp shop is already unlocked.");
        assertFalse(yaml("warps.yml").getBoolean("warps.shop.locked"));
    }

    @Test
    void listwarpsAndHelp() {
        run("Steve /sw listwarps", "Steve /sw help", "Alex /sw listwarps");
        assertSaid("[Steve] §7Warps:", "[Steve] §a- shop", "[Steve] §b§lSimpleWarp §7commands:",
                "[Alex] §cYou do not have permission to do that.");
    }

    @Test
    void reloadUpdateconfigAndRecreateconfig() throws Exception {
        set("warpconfig.yml", "messages.no-warps", "&cNothing here");
        // delwarp leaves no warps, so /warps shows the edited no-warps text.
        run("Steve /sw reload", "Steve /sw delwarp shop", "Steve /warps");
        assertSaid("warpconfig.yml has been reloaded.", "[Steve] §cNothing here");

        set("warpconfig.yml", "messages.warp-set", null);
        // updateconfig restores only the removed key and keeps the edited one.
        run("Steve /sw updateconfig");
        assertSaid("warpconfig.yml has been updated.");
        assertEquals("&aWarp {warp} has been set.", yaml("warpconfig.yml").getString("messages.warp-set"));
        assertEquals("&cNothing here", yaml("warpconfig.yml").getString("messages.no-warps"));

        // On two recreates, the first keeps the old file as oldwarpconfig.yml and the second, with
        // that name taken, writes oldwarpconfig1.yml; the new warpconfig.yml has the jar's default
        // text.
        run("Steve /sw recreateconfig", "Steve /sw recreateconfig");
        assertSaid("A new warpconfig.yml has been written");
        assertEquals("&cNothing here", yaml("oldwarpconfig.yml").getString("messages.no-warps"));
        assertTrue(file("oldwarpconfig1.yml").exists());
        assertEquals("&cThere are no warps.", yaml("warpconfig.yml").getString("messages.no-warps"));
    }

    @Test
    void tabCompletesSubcommandsByPermissionAndWarpNames() {
        run("Steve /sw setwarp mine", "Steve /sw lockwarp mine");
        said();
        // Subcommands are offered only to Steve, then only those starting with "re". lockwarp
        // offers only unlocked shop, unlockwarp only locked mine, and delwarp both.
        run("tab Steve /sw ", "tab Steve /simplewarp re", "tab Alex /sw ", "tab Steve /sw lockwarp ",
                "tab Steve /sw unlockwarp ", "tab Steve /sw delwarp ");
        assertEquals(List.of(
                "[Steve tab] reload, setwarp, delwarp, lockwarp, unlockwarp, renamewarp, listwarps, recreateconfig, updateconfig, help",
                "[Steve tab] reload, renamewarp, recreateconfig",
                "[Alex tab] ",
                "[Steve tab] shop",
                "[Steve tab] mine",
                "[Steve tab] mine, shop"), said());
    }
}
