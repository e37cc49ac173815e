/*
 * Defines the known service codes, each enum constant holding its dotted code string, and answers
 * three checks on a code. The checks are whether the code is a known service (matched
 * case-insensitively through a lowercase set built once at class load), whether it is on a fixed
 * unavailable list, and whether it is outside a not-accepted list. The static blocks run after
 * every constant exists, so they can read the constants' codes.
 */
package com.prilaro.kazakhstan.egov.utils.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public enum ServicePrefixEnum {
    P25_10("P25.10"),
    P25_07("P25.07"),
    K10_01("K10.01"),
    K10_02("K10.02"),
    K10_03("K10.03"),
    K10_04("K10.04"),
    P1_10("P1.10"),
    P1_21("P1.21"),
    P1_27("P1.27"),
    P2_03("P2.03"),
    P2_04("P2.04"),
    P2_30("P2.30"),
    P3_05("P3.05"),
    P3_08("P3.08"),
    P3_14("P3.14"),
    P5_11("P5.11"),
    P5_14("P5.14"),
    P6_04("P6.04"),
    P6_08("P6.08"),
    P6_24("P6.24"),
    P6_31("P6.31"),
    P10_01("P10.01"),
    P20_30("P20.30"),
    P20_45("P20.45"),
    P20_45p("P20.45p"),
    P20_46("P20.46"),
    P20_47("P20.47"),
    P20_50("P20.50"),
    P21_01("P21.01"),
    P21_02("P21.02"),
    P21_03("P21.03"),
    P21_04("P21.04"),
    P22_02("P22.02"),
    P25_01("P25.01"),
    P30_01("P30.01"),
    P30_02("P30.02"),
    P30_03("P30.03"),
    P30_04("P30.04"),
    P30_05("P30.05"),
    P30_10("P30.10"),
    P30_11("P30.11"),
    P3_061("P3.061"),
    P40_04("P40.04"),
    P80_01("P80.01"),
    SR_01("SR.01"),
    SR_02("SR.02"),
    SR_03("SR.03"),
    SR_04("SR.04"),
    SR_05("SR.05"),
    SR_06("SR.06"),
    SR_07("SR.07"),
    SR_08("SR.08"),
    SR_09("SR.09"),
    SR_14("SR.14"),
    P50_11("P50.11"),
    P7_02("P7.02"),
    P7_01("P7.01"),
    P7_03("P7.03"),

    S001("S001"),
    S007("S007");

    private static final ArrayList<String> unavailableServices = new ArrayList<>();

    /**
     * With this array empty, isAccepted returns true for any non-null id.
     */
    private static final String[] notAcceptedServices =
            new String[0];

    static {
        // Calling get() on constants here works because enum constants are created before any
        // later static initializer runs.
        unavailableServices.add(K10_03.get());
        unavailableServices.add(P50_11.get());
    }

    public static HashSet<String> implementedServices = new HashSet<>();

    static {
        for (ServicePrefixEnum servicePrefixEnum : ServicePrefixEnum.values()) {
            // Codes are stored lowercased, and isServiceImplemented lowercases its argument, so
            // matching ignores case; for example "p20.45P" finds P20_45p.
            implementedServices.add(servicePrefixEnum.get().toLowerCase());
        }
    }

    private final String mPrefix;

    ServicePrefixEnum(String prefix) {
        this.mPrefix = prefix;
    }

    public String get() {
        return mPrefix;
    }

    public static boolean isAvailable(String idToCheck) {
        // This is a case-insensitive scan, and a null id matches nothing, so it counts as
        // available.
        for (String id : unavailableServices) {
            if (id.equalsIgnoreCase(idToCheck)) return false;
        }
        return true;
    }

    public static boolean isAccepted(String idToCheck) {
        // The id is uppercased before the lookup, so a null id throws NullPointerException.
        return !Arrays.asList(notAcceptedServices).contains(idToCheck.toUpperCase());
    }

    public static boolean isServiceImplemented(String serviceId) {
        // A null serviceId throws NullPointerException from toLowerCase.
        return implementedServices.contains(serviceId.toLowerCase());
    }
}
