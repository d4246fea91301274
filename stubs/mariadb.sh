#!/usr/bin/env bash
# Stand-in for the game server's database host: installs MariaDB from Debian's packages when it is
# missing, starts it, creates the database and its user, and loads the Charge schema.
# Running it twice does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
SUDO=
[ "$(id -u)" = 0 ] || SUDO=sudo
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	$SUDO apt-get update -q
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server
fi
if ! $SUDO mariadb-admin ping --silent >/dev/null 2>&1; then
	$SUDO service mariadb start
fi
$SUDO mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS sdk;
CREATE USER IF NOT EXISTS 'sdk'@'localhost' IDENTIFIED BY 'sdk';
CREATE USER IF NOT EXISTS 'sdk'@'127.0.0.1' IDENTIFIED BY 'sdk';
GRANT ALL ON sdk.* TO 'sdk'@'localhost';
GRANT ALL ON sdk.* TO 'sdk'@'127.0.0.1';
SQL
$SUDO mariadb sdk < src/main/resources/charge.sql
