package com.example.playerlibrelease;

public final class R {
}
