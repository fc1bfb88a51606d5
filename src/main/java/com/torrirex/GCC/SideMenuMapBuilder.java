/*
 * Builds the side menu map by pairing each name in Dummy_SideMenu.mainMenuNames with the child
 * list at the same index in Dummy_SideMenu.menuChildLists, printing each pair to standard output.
 */
package com.torrirex.GCC;

import java.util.HashMap;
import java.util.List;

public class SideMenuMapBuilder {


    public static HashMap<String, List<String>> buildSideMenuMap(){

        HashMap<String, List<String>> sideMenuMap = new HashMap<String, List<String>>();

        for (int i = 0; i < Dummy_SideMenu.mainMenuNames.size(); i++) {

            System.out.println("***********************************");
            System.out.println(Dummy_SideMenu.mainMenuNames.get(i));
            System.out.println(Dummy_SideMenu.menuChildLists.get(i));
            System.out.println("***********************************");

            // Pairing is by index, so menuChildLists needs at least as many entries as
            // mainMenuNames; a repeated name replaces the earlier entry and leaves fewer groups.
            sideMenuMap.put(Dummy_SideMenu.mainMenuNames.get(i), Dummy_SideMenu.menuChildLists.get(i));
        }
        return sideMenuMap;
    }

}
