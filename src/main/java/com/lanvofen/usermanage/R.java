package com.lanvofen.usermanage;

public final class R {
  private R() {}
}
