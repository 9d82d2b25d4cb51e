/*
 * Models one player's installment loan. The total with interest and the fixed installment size are
 * computed once at construction. The amount paid, penalties, remaining installment count, miss
 * counters and last payment time change as payments and misses are recorded. Each due date is
 * lastPaymentTime plus the interval, so every payment or recorded miss moves the next due date a
 * full interval past that moment. Penalties and extra payments recompute the remaining installment
 * count from what is still owed, and the setters let saved state be restored after construction.
 */
package com.example.bankplugin;

import java.util.UUID;

public class Loan {
    private final UUID playerId;
    private final double principal;
    private final double interestRate;
    private final int totalInstallments;
    private final long paymentIntervalMillis;
    private final double totalAmountWithInterest;
    private final double installmentAmount;
    private long creationTime;
    private long lastPaymentTime;
    private int remainingInstallments;
    private double totalPaid;
    private double accumulatedPenalties;
    private int missedPayments;
    private int consecutiveMissedPayments;

    public Loan(UUID playerId, double principal, double interestRate, int totalInstallments, long paymentIntervalMillis) {
        this.playerId = playerId;
        this.principal = principal;
        this.interestRate = interestRate;
        this.totalInstallments = totalInstallments;
        this.paymentIntervalMillis = paymentIntervalMillis;
        // Example: a principal of 1000 at rate 0.1 gives 1100 in total, and with 4 installments
        // each one is 275. Interest is a flat fraction of the principal and is not compounded per
        // period.
        this.totalAmountWithInterest = principal * (1 + interestRate);
        this.installmentAmount = totalAmountWithInterest / totalInstallments;
        this.creationTime = System.currentTimeMillis();
        this.lastPaymentTime = System.currentTimeMillis();
        this.remainingInstallments = totalInstallments;
        this.totalPaid = 0;
        this.accumulatedPenalties = 0;
        this.missedPayments = 0;
        this.consecutiveMissedPayments = 0;
    }

    public boolean isPaymentDue() {
        return System.currentTimeMillis() >= lastPaymentTime + paymentIntervalMillis;
    }

    /**
     * Does nothing once remainingInstallments reaches 0. The amount added is the due installment,
     * capped by what is still owed: with 1100 owed, 900 paid and 275 per installment, this payment
     * adds 200.
     */
    public void makePayment() {
        if (remainingInstallments > 0) {
            remainingInstallments--;
            totalPaid += getDueInstallmentAmount();
            lastPaymentTime = System.currentTimeMillis();
            consecutiveMissedPayments = 0;
        }
    }

    /**
     * Example with 1100 owed and 275 per installment: paying 300 leaves 800, and ceil(800 / 275) =
     * 3 installments remain. An amount above the remaining balance is clamped, so overpaying stops
     * at what is owed.
     */
    public void makeExtraPayment(double amount) {
        // Limiter le paiement au montant total restant
        double actualPayment = Math.min(amount, getRemainingAmount());

        totalPaid += actualPayment;

        // Recalculer les tranches restantes
        double stillOwed = getRemainingAmount();
        if (stillOwed <= 0) {
            remainingInstallments = 0;
        } else {
            remainingInstallments = (int) Math.ceil(stillOwed / installmentAmount);
        }

        lastPaymentTime = System.currentTimeMillis();
        consecutiveMissedPayments = 0;
    }

    /**
     * Resetting lastPaymentTime moves the next due date one interval ahead, so one overdue period
     * is counted once instead of on every isPaymentDue check.
     */
    public void addMissedPayment() {
        missedPayments++;
        consecutiveMissedPayments++;
        lastPaymentTime = System.currentTimeMillis(); // Reset pour recalculer
    }

    /**
     * installmentAmount stays fixed, so a penalty adds installments instead of enlarging them: 800
     * owed plus a 50 penalty gives ceil(850 / 275) = 4.
     */
    public void applyPenalty(double penalty) {
        accumulatedPenalties += penalty;
        // Installments are rounded up from what is owed, penalties included, as in makeExtraPayment.
        remainingInstallments = (int) Math.ceil(getRemainingAmount() / installmentAmount);
    }

    // Getters
    public UUID getPlayerId() { return playerId; }
    public double getPrincipal() { return principal; }
    public double getInterestRate() { return interestRate; }
    public int getTotalInstallments() { return totalInstallments; }
    public int getRemainingInstallments() { return remainingInstallments; }
    public double getInstallmentAmount() { return installmentAmount; }
    /** The installment now due: the last one takes only what is still owed. */
    public double getDueInstallmentAmount() { return Math.min(installmentAmount, getRemainingAmount()); }
    /**
     * Despite its name, this includes accumulated penalties; getTotalDue returns the same value.
     */
    public double getTotalAmountWithInterest() { return totalAmountWithInterest + accumulatedPenalties; }
    public double getRemainingAmount() { return Math.max(0, getTotalAmountWithInterest() - totalPaid); }
    /**
     * The 0.01 tolerance counts a sub-cent remainder left by floating-point division as paid.
     */
    public boolean isFullyPaid() { return remainingInstallments <= 0 || getRemainingAmount() <= 0.01; }
    public long getCreationTime() { return creationTime; }
    public long getLastPaymentTime() { return lastPaymentTime; }
    public double getTotalPaid() { return totalPaid; }
    public double getAccumulatedPenalties() { return accumulatedPenalties; }
    public int getMissedPayments() { return missedPayments; }
    public int getConsecutiveMissedPayments() { return consecutiveMissedPayments; }

    public double getTotalDue() { return getTotalAmountWithInterest(); }
    public long getNextPaymentTime() { return lastPaymentTime + paymentIntervalMillis; }

    public long getTimeUntilNextPayment() {
        return Math.max(0, getNextPaymentTime() - System.currentTimeMillis());
    }

    /**
     * Example: 3,725,000 ms is 3725 s, 62 min and 1 h, shown as "1h 2m". An overdue payment shows
     * "0s" because getTimeUntilNextPayment is clamped at 0.
     */
    public String getFormattedTimeUntilNext() {
        long millis = getTimeUntilNextPayment();
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            return hours + "h " + (minutes % 60) + "m";
        } else if (minutes > 0) {
            return minutes + "m " + (seconds % 60) + "s";
        } else {
            return seconds + "s";
        }
    }

    // Setters pour DataManager
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public void setLastPaymentTime(long lastPaymentTime) { this.lastPaymentTime = lastPaymentTime; }
    /**
     * Takes the stored value as it is, with no recomputation from the remaining amount.
     */
    public void setRemainingInstallments(int remainingInstallments) { this.remainingInstallments = remainingInstallments; }
    public void setTotalPaid(double totalPaid) { this.totalPaid = totalPaid; }
    public void setAccumulatedPenalties(double accumulatedPenalties) { this.accumulatedPenalties = accumulatedPenalties; }
    public void setMissedPayments(int missedPayments) { this.missedPayments = missedPayments; }
    public void setConsecutiveMissedPayments(int consecutiveMissedPayments) { this.consecutiveMissedPayments = consecutiveMissedPayments; }
}
