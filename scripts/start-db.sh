#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing (it stands in for the MySQL server this
# library targets), starts it, and creates the database and user that the tests and the example use
# on 127.0.0.1:3306.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS cyvolia_domain;
  CREATE USER IF NOT EXISTS 'cyvolia'@'%' IDENTIFIED BY 'cyvolia';
  GRANT ALL PRIVILEGES ON cyvolia_domain.* TO 'cyvolia'@'%';"
