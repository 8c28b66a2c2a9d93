/*
 * Link targets used by the share helper, and the reward delay in milliseconds.
 */
package com.ralbefen.helper;

public class SocialNetworksValues
{
    public static final String VK_url = "http://vkontakte.ru/example-studio";
    public static final String hiperURL = "http://hyperurl.co/example-app";
    public static final long timeToWaitForReward = 500;
}
