/* Stand-in for the NativeX SDK's reward: a name, an id and an amount. */
package com.nativex.monetization.business.reward;

public class Reward {
    private final String name;
    private final String id;
    private final double amount;

    public Reward(String name, String id, double amount) {
        this.name = name;
        this.id = id;
        this.amount = amount;
    }

    public String getRewardName() {
        return name;
    }

    public String getRewardId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }
}
