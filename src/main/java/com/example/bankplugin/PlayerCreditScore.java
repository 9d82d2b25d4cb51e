package com.example.bankplugin;

import java.util.UUID;

/**
 * Tracks one player's loan and payment history, from which the score, grade and interest
 * multiplier are derived on every call rather than stored.
 */
public class PlayerCreditScore {
    private final UUID playerId;
    private int totalLoans;           // Nombre total de crédits
    private int successfulPayments;   // Paiements à temps
    private int missedPayments;       // Paiements en retard
    private int defaults;             // Défauts de paiement
    private double bonusPoints;       // Points bonus ajoutés par admin
    private long lastUpdate;          // Dernière mise à jour

    // System de score : 0-150 points
    private static final double BASE_SCORE = 100.0;

    public PlayerCreditScore(UUID playerId) {
        this.playerId = playerId;
        this.totalLoans = 0;
        this.successfulPayments = 0;
        this.missedPayments = 0;
        this.defaults = 0;
        this.bonusPoints = 0.0;
        this.lastUpdate = System.currentTimeMillis();
    }

    // Méthodes pour mettre à jour le score
    public void addLoan() {
        totalLoans++;
        updateTimestamp();
    }

    public void addSuccessfulPayment() {
        successfulPayments++;
        updateTimestamp();
    }

    public void addMissedPayment() {
        missedPayments++;
        updateTimestamp();
    }

    public void addDefault() {
        defaults++;
        updateTimestamp();
    }

    // Calcule le score de crédit actuel
    public double getScore() {
        // Score is 100, plus 2 per on-time payment, minus 5 per late payment and 25 per default,
        // plus the admin bonus, clamped to 0..150. Example: 10 on time, 2 late, 1 default gives
        // 100+20-10-25 = 85.
        double score = BASE_SCORE;
        
        // Bonus pour paiements réussis 
        score += successfulPayments * 2.0;
        
        // Pénalités
        // -5 points par paiement en retard
        score -= missedPayments * 5.0;
        // -25 points par défaut
        score -= defaults * 25.0;
        
        // Bonus admin
        score += bonusPoints;
        
        // Limiter entre 0 et 150
        return Math.max(0.0, Math.min(150.0, score));
    }

    // Ajoute des points au score par un admin
    public void addPoints(double points) {
        // The bonus is clamped after adding, so repeated calls never push it past 50 and negative
        // points cannot push it below 0.
        this.bonusPoints += points;
        // Limite le bonus admin entre 0 et 50 points
        if (bonusPoints > 50.0) bonusPoints = 50.0;
        if (bonusPoints < 0.0) bonusPoints = 0.0;
        updateTimestamp();
    }

    // Remet à zéro les points bonus
    public void resetBonus() {
        // Unlike the other mutators, this does not refresh the last update time.
        this.bonusPoints = 0.0;
    }

    // Détermine si le joueur peut prendre un crédit
    public boolean canTakeLoan() {
        // Both conditions must hold. A player with no payment history has ratio 1.0, so only the
        // score limits them; 7 on time and 3 late gives exactly 0.7 and still passes.
        return getScore() >= 50 && getRatio() >= 0.7;
    }

    // Calcule le ratio de réussite
    public double getRatio() {
        int total = successfulPayments + missedPayments;
        // Without this guard the division would be 0/0 and give NaN, which fails every comparison
        // and would block all new players.
        if (total == 0) return 1.0; // Pas d'historique
        return (double) successfulPayments / total;
    }

    // Calcule le multiplicateur de taux selon le score
    public double getInterestMultiplier() {
        double score = getScore();
        // Thresholds are checked from highest down, so the first match wins. A score of exactly
        // 100 gets 0.9, not 1.0.
        if (score >= 120) return 0.8;      
        if (score >= 100) return 0.9;      
        if (score >= 80)  return 1.0;      
        if (score >= 60)  return 1.2;     
        return 1.5;    
    }

    // Obtient une description du niveau de crédit
    public String getGrade() {
        double score = getScore();
        // Same bands as the interest multiplier, plus an extra band at 40. The leading
        // section-sign codes are chat colour codes.
        if (score >= 120) return "§aExcellent";
        if (score >= 100) return "§bTrès bon";
        if (score >= 80)  return "§eBon";
        if (score >= 60)  return "§6Moyen";
        if (score >= 40)  return "§cMauvais";
        return "§4Très mauvais";
    }

    // Met à jour le timestamp
    private void updateTimestamp() {
        this.lastUpdate = System.currentTimeMillis();
    }

    // Getters
    public UUID getPlayerId() { return playerId; }
    public int getTotalLoans() { return totalLoans; }
    public int getSuccessfulPayments() { return successfulPayments; }
    public int getMissedPayments() { return missedPayments; }
    public int getDefaults() { return defaults; }
    public double getBonusPoints() { return bonusPoints; }
    public long getLastUpdate() { return lastUpdate; }

    // Setters
    public void setTotalLoans(int totalLoans) { this.totalLoans = totalLoans; }
    public void setSuccessfulPayments(int successfulPayments) { this.successfulPayments = successfulPayments; }
    public void setMissedPayments(int missedPayments) { this.missedPayments = missedPayments; }
    public void setDefaults(int defaults) { this.defaults = defaults; }
    public void setBonusPoints(double bonusPoints) { this.bonusPoints = bonusPoints; }
}
