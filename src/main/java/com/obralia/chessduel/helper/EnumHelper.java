package com.obralia.chessduel.helper;

import java.util.Random;

public class EnumHelper {
    private static final Random random = new Random();

    /**
     * Any constant of the enum, each as likely as the others.
     */
    public static <T extends Enum<T>> T randomEnum(Class<T> enumClass) {
        T[] constants = enumClass.getEnumConstants();
        return constants[random.nextInt(constants.length)];
    }
}
