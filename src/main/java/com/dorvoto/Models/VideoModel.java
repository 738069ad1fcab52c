package com.dorvoto.Models;

/**
 * Only a type: ItemEntryNew has a constructor that takes it and keeps nothing of it.
 */
public class VideoModel {
}
