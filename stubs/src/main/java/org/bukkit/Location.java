// Stand-in for the Paper API, which no registry here serves. The stand-in world has no places.
package org.bukkit;

public class Location {
}
