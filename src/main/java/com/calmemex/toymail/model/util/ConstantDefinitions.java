/*
 * Groups string constants in three nested annotation types, whose members are implicitly public
 * static final, so callers reach them as Category.PLAY or Sounds.BED. SOURCE retention drops the
 * annotations from compiled classes. The members are compile-time constants, so they are inlined
 * into the code that reads them, and changing a string means recompiling the classes that depend
 * on it.
 */
package com.calmemex.toymail.model.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConstantDefinitions {
  /**
   * Plain lowercase category keys such as "play" or "sleep".
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Category {
    String DEFAULT = "default";
    String CONNECT = "connect";
    String PLAY = "play";
    String LISTEN = "listen";
    String LEARN = "learn";
    String WAKE = "wake";
    String REMIND = "remind";
    String CONTROL = "control";
    String SLEEP = "sleep";
  }

  /**
   * Applet keys: most carry a cloud-app- or cloud-remind- prefix, but VOLUME, KID_2_KID, SUGGESTER
   * and KID_AT_PLAY are bare words, so no code should assume a shared prefix.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Applets {
    String BIRTHDAY = "cloud-app-birthday";
    String VOICE_CHANGER = "cloud-app-voicechanger";
    String REWARDS = "cloud-app-rewards";
    String VOLUME = "volume";
    String LAY_DOWN = "cloud-app-laydown";
    String KID_2_KID = "kidtokid";
    String MORNIN = "cloud-app-mornin";
    String NIGHT_Y_ALL = "cloud-app-nightyall";
    String HIDE_SEKE = "cloud-app-hideandseek";
    String WORDS = "cloud-app-words";
    String SUGGESTER = "suggester";
    String KIDCAL = "cloud-remind-kidcal";
    String KID_AT_PLAY = "kidatplay";
    String JOKES = "cloud-app-jokes";
    String SILLY_FY = "cloud-app-sillyfy";
    String FIND_MY = "cloud-app-findmytalkie";
    String NUMBERS = "cloud-app-numbers";
    String SPIN = "cloud-app-spin";
    String GOOD_NIGHT_ROOM = "cloud-remind-goodnightroom";
    String SONG = "cloud-app-songs";
    String WAKETIME = "cloud-remind-waketime";
    String SANTA = "cloud-app-santa";
    String BED_TIME = "cloud-remind-bedtime";
    String SHAKE = "cloud-app-shake";
    String BED_BUDDY = "cloud-app-bedbuddy";
  }

  /**
   * Sound keys, written as lowercase hyphenated strings.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Sounds {
    String BATHTIME = "reminder-bathtime";
    String BED = "reminder-bed";
    String BOOK = "reminder-book";
    String BRUSH = "reminder-brush";
    String DOOR = "reminder-door";
    String DRESSER = "reminder-dresser";
    String FEED_PETS = "reminder-feedpets";
    String GAMETIME = "remidner-gametime";
    String HOMEWORK = "redminer-homework";
    String LAMP = "reminder-lamp";
    String LIGHT = "reminder-light";
    String MUSIC = "reminder-music";
    String NEW = "reminder-new";
    String PAPER = "reminder-paper";
    String PIANO = "reminder-piano";
    String PIGGY_BANG = "reminder-piggybank";
    String PILLOW = "reminder-pillow";
    String REMINDER_USER = "reminder-user";
    String RUG = "reminder-rug";
    String SCHOOL = "reminder-school";
    String STORYTIME = "reminder-storytime";
    String TOYS = "reminder-toys";
    String VEGETABLES = "reminder-vegetables";
    String WINDOW = "reminder-window";
  }

}
