package com.dorrobex.A6961908129125;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
